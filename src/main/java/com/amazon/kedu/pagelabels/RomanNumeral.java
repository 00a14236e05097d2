/*
 * Thirteen constant numerals, the seven letters plus the six subtractive pairs, each with its
 * value; RomanNumber lists them largest first, so its greedy loops pick pairs such as CM before C.
 */
package com.amazon.kedu.pagelabels;

public final class RomanNumeral {
   
   public static final RomanNumeral M = new RomanNumeral("M", 1000);

   /**
    * Subtractive pairs are ordinary entries, so formatting and parsing both treat them as single
    * units.
    */
   public static final RomanNumeral CM = new RomanNumeral("CM", 900);

   public static final RomanNumeral D = new RomanNumeral("D", 500);

   public static final RomanNumeral CD = new RomanNumeral("CD", 400);

   public static final RomanNumeral C = new RomanNumeral("C", 100);

   public static final RomanNumeral XC = new RomanNumeral("XC", 90);

   public static final RomanNumeral L = new RomanNumeral("L", 50);

   public static final RomanNumeral XL = new RomanNumeral("XL", 40);

   public static final RomanNumeral X = new RomanNumeral("X", 10);

   public static final RomanNumeral IX = new RomanNumeral("IX", 9);

   public static final RomanNumeral V = new RomanNumeral("V", 5);

   public static final RomanNumeral IV = new RomanNumeral("IV", 4);

   public static final RomanNumeral I = new RomanNumeral("I", 1);

   private final String numeral;

   private final int value;

   /**
    * The private constructor limits instances to these constants.
    */
   private RomanNumeral(String numeral, int value) {
      this.numeral = numeral;
      this.value = value;
   }

   public String getNumeral() {
      return numeral;
   }

   public int getValue() {
      return value;
   }
}
