/*
 * Checks that the range summary gives one lowest-to-highest range per label type, roman before
 * arabic, merged across separate runs and leaving out custom pages.
 */
package com.amazon.kedu.pagelabels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PageLabelRangeFormatterTest {

   @Test
   void summarizesRomanThenArabicRanges() throws PageLabelIndexParseException {
      // Roman labels iii-v and i-ii merge into i to v; arabic 10-13 and 2-4 merge into 2 to 13.
      PageLabelIndex index = new PageLabelIndex("(1,r,3),(4,a,10),(8,r,1),(10,c,X),(11,a,2)", 13);
      assertEquals(Arrays.asList(new PageLabelRange("i", "v"), new PageLabelRange("2", "13")),
               PageLabelRangeFormatter.getPageLabelRangeSummary(index));
      assertEquals(Arrays.asList(new PageLabelRange("1", "4")),
               PageLabelRangeFormatter.getPageLabelRangeSummary(new PageLabelIndex("(1,a,1)", 4)));
   }
}
