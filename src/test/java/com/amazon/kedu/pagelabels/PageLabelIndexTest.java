/*
 * Checks PageLabelIndex built from a page-map string and a total page count: label text and
 * sequence lookup for each ordinal page, reverse lookup from typed label text to ordinal page,
 * summary facts about the pagination, and rejection of malformed maps with
 * PageLabelIndexParseException. Going by the expected labels, each parenthesized entry gives a
 * first ordinal page, a type letter and, where present, a starting value or a bar-separated list
 * of custom labels.
 */
package com.amazon.kedu.pagelabels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PageLabelIndexTest {

   /**
    * Gives roman pages 1-3, an INSERT page 4 with empty text, arabic pages 5-7 counting from 1,
    * and custom labels on pages 8-9.
    */
   private static final String PAGE_MAP = "(1,r,1),(4,i),(5,a,1),(8,c,A-1|A-2)";

   @Test
   void labelsEveryOrdinalPage() throws PageLabelIndexParseException {
      PageLabelIndex index = new PageLabelIndex(PAGE_MAP, 9);
      // Indexes 0 and 10 lie outside the 9-page book, so they must come back as empty text rather
      // than fail.
      String[] labels = {"", "i", "ii", "iii", "", "1", "2", "3", "A-1", "A-2", ""};
      for (int page = 0; page < labels.length; page++) {
         assertEquals(labels[page], index.getPageLabelTextForOrdinalPage(page), "page " + page);
      }
      assertSame(PageLabelType.INSERT, index.getSeqForOrdinalPage(4).getPageLabelType());
      assertSame(PageLabelType.ARABIC, index.getSeqForOrdinalPage(7).getPageLabelType());
      // Out-of-range pages have no sequence at all, unlike page 4, which has an INSERT sequence
      // with empty text.
      assertNull(index.getSeqForOrdinalPage(0));
      assertNull(index.getSeqForOrdinalPage(10));
   }

   @Test
   void findsOrdinalPageForTypedLabel() throws PageLabelIndexParseException {
      PageLabelIndex index = new PageLabelIndex(PAGE_MAP, 9);
      // Roman matching ignores case here, while the custom label "a-2" below is not found; 0 is
      // the not-found result.
      assertEquals(2, index.getOrdinalPageForPageLabelText("II"));
      assertEquals(3, index.getOrdinalPageForPageLabelText("\u2172"));
      // Surrounding spaces are trimmed before the arabic label 3 resolves to page 7.
      assertEquals(7, index.getOrdinalPageForPageLabelText(" 3 "));
      assertEquals(9, index.getOrdinalPageForPageLabelText("A-2"));
      assertEquals(0, index.getOrdinalPageForPageLabelText("a-2"));
      // Runs past the roman run into the insert page, past the arabic run into the custom one.
      assertEquals(0, index.getOrdinalPageForPageLabelText("iv"));
      assertEquals(0, index.getOrdinalPageForPageLabelText("4"));
      // Label 4 would fall on page 4 of a 3-page book, so the page count bounds the lookup.
      assertEquals(0, new PageLabelIndex("(1,a,1)", 3).getOrdinalPageForPageLabelText("4"));
   }

   @Test
   void reportsPaginationFacts() throws PageLabelIndexParseException {
      PageLabelIndex index = new PageLabelIndex(PAGE_MAP, 9);
      assertFalse(index.isPaginationArabicOnly());
      // An insert page alongside arabic pages still counts as arabic-only.
      assertTrue(new PageLabelIndex("(1,i),(2,a,1)", 5).isPaginationArabicOnly());
      // The highest label comes from the arabic run; with no arabic run the roman run (pages 1-4
      // below) supplies it, and a custom-only map gives empty text.
      assertEquals("3", index.getHighestPageLabel());
      assertEquals("iv", new PageLabelIndex("(1,r,1),(5,c,X)", 5).getHighestPageLabel());
      assertEquals("", new PageLabelIndex("(1,c,X)", 1).getHighestPageLabel());
      assertEquals(3, index.getHighestOrdinalPageOfType(PageLabelType.ROMAN));
      // 0 stands for no page of the requested type.
      assertEquals(0, new PageLabelIndex("(1,a,1)", 2).getHighestOrdinalPageOfType(PageLabelType.ROMAN));
      // There is one sequence per map entry.
      assertEquals(4, index.getLabelSequences().size());
   }

   @Test
   void rejectsBadPageMaps() {
      // In order: blank text, no opening parenthesis, no closing parenthesis, an unknown type
      // letter, a first page used twice, and a first page beyond the 4-page count.
      String[] badMaps = {" ", "1,a,1)", "(1,a,1", "(1,x,1)", "(1,a,1),(1,r,1)", "(1,a,1),(5,r,1)"};
      for (String badMap : badMaps) {
         assertThrows(PageLabelIndexParseException.class, () -> new PageLabelIndex(badMap, 4), badMap);
      }
   }
}
