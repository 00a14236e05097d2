/*
 * Holds one parsed group of a page label index: its starting ordinal page, numbering type,
 * starting label number and the ending page the owner sets. It converts between ordinal pages and
 * label text in both directions using the offset from its first page. Custom sequences look labels
 * up in a pipe-separated list instead of computing them. The ending page equals the starting page
 * until setEndingOrdinalPageNumber raises it.
 */
package com.amazon.kedu.pagelabels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PageLabelSeq {

   // where this pageLabel scheme starts, ordinally, in the document
   private int startingOrdinalPageNumber = 0;

   // what numeral to start with
   private int startingPageLabel = 0;

   // the ordinal page where this sequence ends
   private int endingOrdinalPageNumber = 0;
   
   private PageLabelType pageLabelType;

   // if the page label scheme is custom, this array holds the pages labels
   // offset by 1.
   private List customPageLabels = null;

   /**
    * <p>Format is <code>&lt;startingOrdinalPageNumber&gt;,&lt;seqId&gt;,&lt;startingPageLabel&gt; </code>
    * <p>
    * For example, in <code>(21,r,15)</code>
    * <ul>
    * <li>21: the ordinal page number on which this label sequence starts</li>
    * <li>r: roman numeral, indicating pages in this sequence are Roman numerals</li>
    * <li>15: the starting page label number.</li>
    * </ul>
    * </p>
    */
   public PageLabelSeq(String description) throws PageLabelIndexParseException {
      // Fields are start,type,label, and the type is the first character of the second field.
      // Insert groups need no third field, and custom groups put pipe-separated labels there, e.g.
      // 5,c,A|B|C.
      String[] parts = split(description, ',');
      startingOrdinalPageNumber = Integer.parseInt(parts[0]);
      endingOrdinalPageNumber = startingOrdinalPageNumber; //starting == ending until caller sets.
      pageLabelType = PageLabelType.getType(parts[1].charAt(0));
      if (pageLabelType == null) {
         throw new PageLabelIndexParseException("Unknown page numbering scheme " + parts[1]);
      }
      
      startingPageLabel = 0;
      customPageLabels = null;

      if (pageLabelType == PageLabelType.CUSTOM) {
         customPageLabels = new ArrayList();
         customPageLabels.addAll(Arrays.asList(split(parts[2], '|')));
         // Custom labels number from 1, matching the seriesIndex - 1 lookup in
         // getPageLabelAtSeriesIndex.
         startingPageLabel = 1;
      } else if (pageLabelType != PageLabelType.INSERT) {
         startingPageLabel = Integer.parseInt(parts[2]);
      }
   }

   public String getDescription() {
      return new StringBuffer().append(startingOrdinalPageNumber).append(',').append(pageLabelType.getId()).append(',').append(startingPageLabel).toString();
   }

   public String toString() {
      return getDescription();
   }

   public int getStartingOrdinalPageNumber() {
      return startingOrdinalPageNumber;
   }

   public int getStartingPageLabel() {
      return startingPageLabel;
   }

   public PageLabelType getPageLabelType() {
      return pageLabelType;
   }

   public String getPageLabelAtSeriesIndex(int seriesIndex) {
      String result = "";
      if (pageLabelType == PageLabelType.ARABIC) {
         result = Integer.toString(seriesIndex);
      } else if (pageLabelType == PageLabelType.ROMAN) {
         result = new RomanNumber(seriesIndex).toString().toLowerCase(Locale.US);
      } else if(pageLabelType == PageLabelType.INSERT) {
         //inserts don't have page numbers
         result = "";
      } else if (pageLabelType == PageLabelType.CUSTOM) {
         int labelIndex = seriesIndex - 1;
         // Custom positions past the list yield an empty label.
         result = (labelIndex < this.customPageLabels.size()) ? (String) customPageLabels.get(labelIndex) : "";
      }
      return result;
   }
   
   /**
    * Inverts the forward offset: for (21,r,15), xx is 20, so the page is 21 + (20 - 15) = 26. Only
    * labels below the starting label are rejected here, and the owning index checks the upper
    * bound against totalPages. Returns -1 when the text is not a label of this type.
    */
   public int getOrdinalPageForPageLabelText(String pageLabelText) {
      int pageSeriesNum = 0;
      boolean contained = false;
      if (pageLabelType == PageLabelType.ARABIC) {
         try {
            pageSeriesNum = Integer.parseInt(pageLabelText);
            contained = pageSeriesNum >= getStartingPageLabel();
         } catch (NumberFormatException nfe) {
            pageSeriesNum = 0;
            contained = false;
         }   
      } 
      
      if (pageLabelType == PageLabelType.ROMAN && RomanNumber.isRomanNumber(pageLabelText)) {
         pageSeriesNum = RomanNumber.parseRomanNumber(pageLabelText).intValue();
         contained = pageSeriesNum >= getStartingPageLabel();
      }
      
      if (pageLabelType == PageLabelType.CUSTOM && customPageLabels != null) {
         // indexOf gives -1 for an unknown label, so pageSeriesNum 0 leaves contained false.
         pageSeriesNum = customPageLabels.indexOf(pageLabelText) + 1;
         if (pageSeriesNum > 0) {
            contained = true;
         } 
      }               
      
      if (!contained) {
         return -1;
      }
      
      return getStartingOrdinalPageNumber() + (pageSeriesNum - getStartingPageLabel());
   }

   public int getEndingOrdinalPageNumber() {
      return endingOrdinalPageNumber;
   }

   public int getEndingPageLabel() {
      // Example: (21,r,15) ending on page 30 ends at label 15 + 9 = 24.
      return startingPageLabel + endingOrdinalPageNumber - startingOrdinalPageNumber;
   }

   public void setEndingOrdinalPageNumber(int endingOrdinalPageNumber) throws PageLabelIndexParseException {
      // Rejecting an end before the start is what makes the index require strictly increasing
      // starting pages.
      if (endingOrdinalPageNumber < startingOrdinalPageNumber) {
         throw new PageLabelIndexParseException(new StringBuffer().append("ending ordinal page number must be >= than starting ordinal page number,")
                  .append("endingOrdinalPageNumber  = ").append(endingOrdinalPageNumber).append(", ").append("startingOrdinalPageNumber = ").append(
                           startingOrdinalPageNumber).toString());
      }
      this.endingOrdinalPageNumber = endingOrdinalPageNumber;
   }

   public int[] getDisplayPageRange() {
      return new int[] {getStartingPageLabel(), getEndingPageLabel()};
   }

   /**
    * Counts delimiters to size the array, then copies each piece between them. "a,,b" yields a,
    * empty, b; a trailing delimiter leaves the last slot null because the copy loop stops at the
    * string's end.
    */
   private static String[] split(String string, char delim) {
      int idx = 0;
      int delimiterCount = 0;
      while (idx != -1) {
         idx = string.indexOf(delim, idx);
         if (idx != -1) {
            idx++;
            delimiterCount++;
         }
      }

      String[] results = new String[delimiterCount + 1];
      int startIndex = 0;
      int occurrence = 0;
      while (startIndex < string.length()) {
         int endIndex = string.indexOf(delim, startIndex);
         if (endIndex == -1)
            endIndex = string.length();
         results[occurrence] = string.substring(startIndex, endIndex);
         startIndex = endIndex + 1;
         occurrence++;
      }

      return results;
   }

   /**
    * @return <code>true</code> if page labels are kept track of, false for
    *         inserted content.
    */
   public boolean isLabeled() {
      return pageLabelType != PageLabelType.INSERT;
   }
}
