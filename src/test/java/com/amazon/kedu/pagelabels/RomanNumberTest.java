/*
 * Checks parsing of uppercase, lowercase and single-character numerals, canonical uppercase
 * output, and that non-canonical forms are refused by both the check and the parser.
 */
package com.amazon.kedu.pagelabels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RomanNumberTest {

   @Test
   void parsesAndWritesCanonicalNumerals() {
      assertEquals(1994, RomanNumber.parseRomanNumber("MCMXCIV").intValue());
      assertEquals(14, RomanNumber.parseRomanNumber("xiv").intValue());
      // The escape is a single character rather than a run of letters, yet it still parses to 12.
      assertEquals(12, RomanNumber.parseRomanNumber("\u216B").intValue());
      assertEquals("MMMCDXLIX", new RomanNumber(3449).toString());
      assertTrue(RomanNumber.isRomanNumber("IV"));
      // Four repeated I's are not canonical, so they fail rather than read as 4.
      assertFalse(RomanNumber.isRomanNumber("IIII"));
      assertFalse(RomanNumber.isRomanNumber("12"));
      assertThrows(NumberFormatException.class, () -> RomanNumber.parseRomanNumber("IIII"));
   }
}
