/*
 * Fixed set of four numbering types, each tied to the one-character id used in the index string;
 * the private constructor keeps instances unique, so == comparisons hold.
 */
package com.amazon.kedu.pagelabels;

public final class PageLabelType {

   public static final PageLabelType ROMAN = new PageLabelType("r");
   
   public static final PageLabelType ARABIC = new PageLabelType("a");
   
   public static final PageLabelType INSERT = new PageLabelType("i");
   
   public static final PageLabelType CUSTOM = new PageLabelType("c");

   private String id;

   private PageLabelType(String id) {
      this.id = id;
   }

   public String getId() {
      return id;
   }

   public static PageLabelType getType(char id) {
      switch (id) {
         case 'r':
            return ROMAN;
         case 'a':
            return ARABIC;
         case 'i':
            return INSERT;
         case 'c':
            return CUSTOM;
      }
      // Unknown ids give null, which PageLabelSeq turns into a parse exception.
      return null;
   }
}
