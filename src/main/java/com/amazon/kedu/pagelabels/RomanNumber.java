/*
 * Converts between integers and Roman numeral text using the ordered RomanNumeral table.
 * Formatting repeatedly subtracts the largest numeral that fits. Parsing matches numerals greedily
 * and accepts the text only if reformatting the sum reproduces it exactly.
 */
package com.amazon.kedu.pagelabels;

import com.ibm.icu.text.Normalizer;

import java.util.Locale;

public class RomanNumber {

   /**
    * NFKC folds compatibility characters, such as the single-character Roman numeral symbols, to
    * plain letters before matching.
    */
   private static final Normalizer.Mode NORMALIZER_MODE = Normalizer.NFKC;

   //these values are sorted largest to smallest
   private static final RomanNumeral[] ROMAN_NUMERALS = { RomanNumeral.M, RomanNumeral.CM, RomanNumeral.D, RomanNumeral.CD, RomanNumeral.C, RomanNumeral.XC, RomanNumeral.L,
         RomanNumeral.XL, RomanNumeral.X, RomanNumeral.IX, RomanNumeral.V, RomanNumeral.IV, RomanNumeral.I };

   private final int value;

   private final String string;

   public static RomanNumber parseRomanNumber(String romanNumberText) {
      if (romanNumberText == null) {
         throw new NumberFormatException("romanNumberText cannot be null");
      }

      int value = 0;
      String romanUpper = romanNumberText.trim().toUpperCase(Locale.US);
      String normalizedRomanUpper = convertUnicode(romanUpper);
      for (int i = 0; i < normalizedRomanUpper.length();) {
         int nextPos = i;
         for (int j = 0; j < ROMAN_NUMERALS.length; j++) {
            String numeral = ROMAN_NUMERALS[j].getNumeral();
            if (normalizedRomanUpper.startsWith(numeral, nextPos)) {
               value += ROMAN_NUMERALS[j].getValue();
               nextPos += numeral.length();
               break;
            }
         }
         // No numeral matches at this position, so parsing stops; the leftover text then fails the
         // round-trip check below.
         if (nextPos == i) {
            break;
         }
         i = nextPos;
      }
      RomanNumber result = new RomanNumber(value);
      // Only canonical forms pass: IIII sums to 4 but formats as IV, so it is rejected, while XIV
      // gives 10 + 4 and matches.
      if (normalizedRomanUpper.equals(result.toString())) {
         return result;
      }

      throw new NumberFormatException(new StringBuffer().append(romanNumberText).append(" does not represent a valid RomanNumber").toString());
   }

   private static String convertUnicode(String str) {
      return Normalizer.normalize(str, NORMALIZER_MODE);
   }
   
   public static boolean isRomanNumber(String possibleRomanNumber) {
      // Any NumberFormatException, including the one thrown for null, makes this false.
      boolean result = true;
      try {
         parseRomanNumber(possibleRomanNumber);
      } catch (NumberFormatException e) {
         result = false;
      }
      return result;
   }

   public RomanNumber(int value) {
      this.value = value;
      this.string = convertValueToString();
   }

   private String convertValueToString() {
      StringBuffer sb = new StringBuffer();
      int v = this.value;
      // Example: 1994 becomes M, CM, XC, IV; zero or negative values produce an empty string.
      while (v > 0) {
         for (int i = 0; i < ROMAN_NUMERALS.length; i++) {
            int value = ROMAN_NUMERALS[i].getValue();
            if (value <= v) {
               v -= value;
               sb.append(ROMAN_NUMERALS[i].getNumeral());
               break;
            }
         }
      }
      return sb.toString();
   }

   public String toString() {
      return string;
   }

   public int intValue() {
      return value;
   }
}
