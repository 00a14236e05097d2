/*
 * Summarizes a PageLabelIndex as at most two label ranges, roman first and then arabic. Each
 * sequence's display range widens a per-type minimum and maximum pair; insert and custom sequences
 * are ignored.
 */
package com.amazon.kedu.pagelabels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class PageLabelRangeFormatter {
   
   private PageLabelRangeFormatter() {
   }

   public static List getPageLabelRangeSummary(PageLabelIndex index) {
      int[] arabicRange = initializeSearchRange();
      int[] romanRange = initializeSearchRange();
      PageLabelSeq seq;
      boolean hasRoman = false;
      boolean hasArabic = false;
      for (Iterator iterator = index.getLabelSequences().iterator(); iterator.hasNext();) {
         seq = (PageLabelSeq) iterator.next();
         int[] thisRange = seq.getDisplayPageRange();
         // Example: (1,r,1) ending on page 3 gives [1,3] and (4,a,1) ending on 10 gives [1,7],
         // producing ranges i to iii and 1 to 7.
         if (seq.getPageLabelType().equals(PageLabelType.ARABIC)) {
            adjustSearchRange(arabicRange, thisRange);
            hasArabic = true;
         } else if (seq.getPageLabelType().equals(PageLabelType.ROMAN)) {
            adjustSearchRange(romanRange, thisRange);
            hasRoman = true;
         }
      }
      List result = new ArrayList(2);
      if (hasRoman) {
         result.add(new PageLabelRange(new RomanNumber(romanRange[0]).toString().toLowerCase(Locale.US), new RomanNumber(romanRange[1]).toString().toLowerCase(
                  Locale.US)));
      }
      if (hasArabic) {
         result.add(new PageLabelRange(Integer.toString(arabicRange[0]), Integer.toString(arabicRange[1])));
      }
      return Collections.unmodifiableList(result); 
   }

   private static void adjustSearchRange(int[] range, int[] thisRange) {
      if (thisRange[0] < range[0])
         range[0] = thisRange[0];
      if (thisRange[1] > range[1])
         range[1] = thisRange[1];
   }

   private static int[] initializeSearchRange() {
      int[] searchRange = new int[2];
      searchRange[0] = Integer.MAX_VALUE;
      // The sentinels make the first adjustSearchRange call replace both ends; they remain only
      // for a type with no sequences, which is never turned into a range.
      searchRange[1] = Integer.MIN_VALUE;
      return searchRange;
   }
}
