/*
 * Immutable pair of non-blank lower and upper label strings, used to report the span of a label
 * type. Both are validated in the constructor, so equals and hashCode compare them directly
 * without null checks.
 */
package com.amazon.kedu.pagelabels;

public final class PageLabelRange {

   private final String lowerRangeLabel;
   
   private final String upperRangeLabel;

   public PageLabelRange(String lowerRangeLabel, String upperRangeLabel) {
      ensureNonBlankString(lowerRangeLabel, "lowerRangeLabel");
      ensureNonBlankString(upperRangeLabel, "upperRangeLabel");

      this.lowerRangeLabel = lowerRangeLabel;
      this.upperRangeLabel = upperRangeLabel;
   }

   public String getLowerRangeLabel() {
      return lowerRangeLabel;
   }

   public String getUpperRangeLabel() {
      return upperRangeLabel;
   }
   
   /**
    * Combines both labels, as equals does, so equal ranges hash alike.
    */
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + lowerRangeLabel.hashCode();
      result = prime * result + upperRangeLabel.hashCode();
      return result;
   }

   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (!(obj instanceof PageLabelRange))
         return false;
      PageLabelRange other = (PageLabelRange) obj;
      
      if (!lowerRangeLabel.equals(other.lowerRangeLabel))
         return false;
      
      if (!upperRangeLabel.equals(other.upperRangeLabel))
         return false;
      return true;
   }

   public String toString() {
      return new StringBuffer().append("PageLabelRange [lowerRangeLabel=").append(lowerRangeLabel).append(", upperRangeLabel=").append(
               this.upperRangeLabel).append("]").toString();
   }

   private void ensureNonBlankString(String argValue, String argName) {
      // Null, empty or whitespace-only text raises IllegalArgumentException naming the argument,
      // e.g. "lowerRangeLabel cannot be blank".
      if ((argValue == null) || argValue.trim().equals("")) {
         throw new IllegalArgumentException(new StringBuffer().append(argName).append(" cannot be blank").toString());
      }
   }

}
