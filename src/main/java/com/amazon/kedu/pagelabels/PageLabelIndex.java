/*
 * Turns a description such as (1,r,1),(4,a,1) plus a page count into ordered PageLabelSeq objects,
 * then maps between ordinal pages 1..totalPages and the labels shown on them. The constructor
 * parses each parenthesized group, closes every sequence on the page before the next one starts,
 * and closes the last one on totalPages. It then copies the starting pages into an array kept
 * parallel to the sequence list, so lookups can binary search it. Ordinal-to-label results are
 * memoized in a weak cache, and label-to-ordinal lookups scan every labeled sequence.
 */
package com.amazon.kedu.pagelabels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Parses a page label index string made of parenthesized sequences,
 * optionally separated by commas, e.g. <code>(1,r,1),(4,i),(5,a,1)</code>.
 */
public class PageLabelIndex {
   /**
    * The label cache itself can still grow past this.
    */
   private static final int MAX_INITIAL_PAGE_LABEL_CACHE_CAPACITY = 50;

   private final String pageLabelIndexString;

   private final List pageLabelSequences;

   /**
    * Ascending and index-parallel to pageLabelSequences, so a position found by binary search here
    * is also a position in that list.
    */
   private final int[] startingOrdinalPages;

   private final int totalPages;

   /**
    * Maps Integer ordinal pages to label text; as a WeakHashMap its entries can vanish once their
    * keys are unreferenced, after which lookups simply recompute.
    */
   private final WeakHashMap pageLabelCache;

   public PageLabelIndex(String pageLabelIndexString, int totalPages) throws PageLabelIndexParseException {
      if (isBlank(pageLabelIndexString)) {
         throw new PageLabelIndexParseException("pageLabelIndexString cannot be blank, pageLabelIndexString = " + pageLabelIndexString);
      }

      if (totalPages < 0) {
         throw new PageLabelIndexParseException("totalPages cannot be less than 0, total pages = " + totalPages);
      }
      
      this.pageLabelIndexString = pageLabelIndexString;
      this.totalPages = totalPages;

      // Initial capacity is totalPages capped at 50; a count of 0 gives capacity 0, which
      // WeakHashMap accepts.
      pageLabelCache = new WeakHashMap(Math.min(totalPages, MAX_INITIAL_PAGE_LABEL_CACHE_CAPACITY));

      int cursor = 0;
      PageLabelSeq lastSeq = null;
      SortedMap tree = new TreeMap();
      while (cursor < pageLabelIndexString.length()) {
         if (pageLabelIndexString.charAt(cursor) != '(') {
            throw new PageLabelIndexParseException("Each page number scheme must start with '('; was given: " + pageLabelIndexString.substring(cursor));
         } else
            cursor++;
         // A group with no closing ')' ends parsing, and the groups read so far are kept; with
         // none read, the string is rejected.
         int endOfSet = pageLabelIndexString.indexOf(')', cursor);
         if (endOfSet < 0) {
            if (lastSeq == null) {
               throw new PageLabelIndexParseException("Each page number scheme must end with ')'; was given: " + pageLabelIndexString.substring(cursor - 1));
            }
            break;
         }
         String schemeStr = pageLabelIndexString.substring(cursor, endOfSet);
         PageLabelSeq seq = new PageLabelSeq(schemeStr);
         if (lastSeq != null) {
            // Closing the previous sequence one page before this one starts makes
            // setEndingOrdinalPageNumber throw unless starts strictly increase: (1,r,1),(4,a,1)
            // gives the roman run pages 1 to 3, while a repeated or smaller start fails.
            lastSeq.setEndingOrdinalPageNumber(seq.getStartingOrdinalPageNumber() - 1);
         }
         // Keyed by starting page; the check above already forces parse order to equal the tree's
         // ascending order.
         tree.put(new Integer(seq.getStartingOrdinalPageNumber()), seq);
         lastSeq = seq;
         cursor = endOfSet + 1;
         // The comma between groups is optional, so (1,r,1)(4,a,1) parses the same way.
         if ((cursor < pageLabelIndexString.length()) && (pageLabelIndexString.charAt(cursor) == ',')) {
            ++cursor;
         }
      }
      // A non-blank string makes the loop run at least once, and it either throws or leaves
      // lastSeq set; this throws when totalPages is below the last start, e.g. (1,a,1) with 0
      // pages.
      lastSeq.setEndingOrdinalPageNumber(totalPages);

      pageLabelSequences = Collections.unmodifiableList(new ArrayList(tree.values()));

      this.startingOrdinalPages = new int[tree.size()];
      PageLabelSeq sequence;
      for (int i = 0; i < pageLabelSequences.size(); i++) {
         sequence = (PageLabelSeq) pageLabelSequences.get(i);
         startingOrdinalPages[i] = sequence.getStartingOrdinalPageNumber();
      }
   }

   private boolean isBlank(String str) {
      return (str == null || str.trim().length() == 0);
   }

   public String getDescription() {
      return pageLabelIndexString;
   }

   public Collection getLabelSequences() {
      return pageLabelSequences;
   }

   public int getTotalPages() {
      return totalPages;
   }

   /**
    * @return <code>true</code> only if all labeled sequences are arabic numerals, or insert.
    */
   public boolean isPaginationArabicOnly() {
      // Stops at the first sequence that is neither arabic nor insert.
      boolean numericalOnly = true;
      Iterator iterator = pageLabelSequences.iterator();
      PageLabelSeq seq;
      while (numericalOnly && iterator.hasNext()) {
         seq = (PageLabelSeq) iterator.next();
         numericalOnly = (seq.getPageLabelType() == PageLabelType.ARABIC) || (seq.getPageLabelType() == PageLabelType.INSERT);
      }
      
      return numericalOnly;
   }

   public int getHighestOrdinalPageOfType(PageLabelType type) {
      int highestOrdinal = 0;
      PageLabelSeq seq;
      for (Iterator iterator = pageLabelSequences.iterator(); iterator.hasNext();) {
         seq = (PageLabelSeq) iterator.next();
         if (seq.getPageLabelType() == type && seq.getEndingOrdinalPageNumber() > highestOrdinal) {
            highestOrdinal = seq.getEndingOrdinalPageNumber();
         }
      }
      return highestOrdinal;
   }

   public String getHighestPageLabel() {
      // Arabic takes precedence; roman is consulted only when no arabic sequence exists, and the
      // result is empty when neither does.
      int highestOrdinal = getHighestOrdinalPageOfType(PageLabelType.ARABIC);
      if (highestOrdinal == 0) {
         // then there are no arabic numbers, so get highest roman number
         highestOrdinal = getHighestOrdinalPageOfType(PageLabelType.ROMAN);
      }

      String result = "";
      if (highestOrdinal > 0) {
         result = getPageLabelTextForOrdinalPage(highestOrdinal);
      }
      return result;
   }

   public PageLabelSeq getSeqForOrdinalPage(int ordinalPage) {
      // Pages outside 1..totalPages have no sequence.
      if (ordinalPage < 1 || ordinalPage > this.totalPages) {
         return null;
      }

      // An exact hit is a sequence start. Otherwise the sequence is the one just before the
      // insertion point: with starts [1,4], page 6 returns -3, insertion point 2, index 1; page 2
      // gives index 0. A page before the first start gives -1 and null.
      int sequenceIndex = Arrays.binarySearch(startingOrdinalPages, ordinalPage);
      if (sequenceIndex < 0) {
         sequenceIndex = -(sequenceIndex + 1);
         sequenceIndex--;
      }

      return sequenceIndex < 0 ? null : (PageLabelSeq) pageLabelSequences.get(sequenceIndex);
   }

   public String getPageLabelTextForOrdinalPage(int ordinalPage) {
      String result = "";
      
      //check pageLabelCache   
      Integer cacheKey = new Integer(ordinalPage);
      String cachedPageLabel = (String)pageLabelCache.get(cacheKey);

      if (cachedPageLabel != null) {
         result = cachedPageLabel;
      } else {
         PageLabelSeq seq = getSeqForOrdinalPage(ordinalPage);
         if (seq != null) {
            // The label is the starting label advanced by the distance from the sequence's first
            // page: in (4,a,1), page 6 has span 2 and label 3.
            int span = ordinalPage - seq.getStartingOrdinalPageNumber();
            int numberOnPage = seq.getStartingPageLabel() + span;
            result = seq.getPageLabelAtSeriesIndex(numberOnPage);
            pageLabelCache.put(cacheKey, result);
         }
      }

      return result;
   }

   public int getOrdinalPageForPageLabelText(String pageLabelText) {
      String pageLabel = pageLabelText.trim();
      PageLabelSeq lastMatch = null;
      PageLabelSeq seq;
      int result = 0; 
      for (Iterator iterator = pageLabelSequences.iterator(); iterator.hasNext();) {
         seq = (PageLabelSeq) iterator.next();

         // A match from an earlier sequence is dropped when this sequence starts at or before its
         // ordinal, and later matches override earlier ones. With (1,a,1),(5,a,1) and 10 pages,
         // label 7 maps to 7, is dropped here, then becomes 11 and the method returns 0; label 3
         // returns 7.
         if(seq.getStartingOrdinalPageNumber() <= result) {
            lastMatch = null;
         }

         //insert sequences do not have page labels, so don't compare 
         //with the input pageLabelText
         if (!seq.isLabeled()){
            continue;
         }

         // Each labeled sequence returns -1 or the ordinal its numbering gives; the final result
         // is 0 unless a match survives and lies within totalPages.
         int ordPage = seq.getOrdinalPageForPageLabelText(pageLabel);
         if(ordPage>=0){
            lastMatch = seq;
            result = ordPage;
         }
      }
      
      //For ambiguous situations (two same matching numbers on a page):
      //return nothing, as the user will have to disambiguate by choosing
      //a contents entry.
      return lastMatch !=null && result <= totalPages ? result : 0;
   }

   private String getPageLabelIndexString() {
      return pageLabelIndexString;
   }


   /**
    * Hash and equality use only the description string and page count, so indexes built from the
    * same inputs are equal whatever their caches hold.
    */
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      String pageLabelIndexString = getPageLabelIndexString();
      result = prime * result + ((pageLabelIndexString == null) ? 0 : pageLabelIndexString.hashCode());
      result = prime * result + getTotalPages();
      return result;
   }

   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (!(obj instanceof PageLabelIndex))
         return false;
      PageLabelIndex other = (PageLabelIndex) obj;
      String pageLabelIndexString = getPageLabelIndexString();
      String otherPageLabelIndexString = other.getPageLabelIndexString();
      if (pageLabelIndexString == null) {
         if (otherPageLabelIndexString != null)
            return false;
      } else if (!pageLabelIndexString.equals(otherPageLabelIndexString))
         return false;
      if (getTotalPages() != other.getTotalPages())
         return false;
      return true;
   }

   public String toString() {
      return new StringBuffer().append("PageLabelIndex [pageLabelIndexString=").append(pageLabelIndexString).append(", totalPages=").append(
               this.totalPages).append("]").toString();
   }
}
