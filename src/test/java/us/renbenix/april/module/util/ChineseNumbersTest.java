/*
 * Checks ChineseNumbers.toChineseNumber in two modes. When the flag is true, it spells a number
 * with place units. When it is false, it writes the digits one by one.
 */
package us.renbenix.april.module.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ChineseNumbersTest {
    @Test
    public void spellsNumbersWithUnits() {
        // A leading one before the tens unit is dropped, so 15 is 十五, not 一十五.
        assertEquals("十五", ChineseNumbers.toChineseNumber(15, true));
        assertEquals("二十三", ChineseNumbers.toChineseNumber(23, true));
        assertEquals("二三", ChineseNumbers.toChineseNumber(23, false));
    }

    @Test
    public void zeroDigitsTakeNoUnit() {
        // Trailing zeros vanish with their units, as in 20 and 100. A run of inner zeros becomes a
        // single 零, so 1001 gives 一千零一. Zero on its own is still written as 零.
        assertEquals("二十", ChineseNumbers.toChineseNumber(20, true));
        assertEquals("一百", ChineseNumbers.toChineseNumber(100, true));
        assertEquals("一百零五", ChineseNumbers.toChineseNumber(105, true));
        assertEquals("一千零一", ChineseNumbers.toChineseNumber(1001, true));
        assertEquals("零", ChineseNumbers.toChineseNumber(0, true));
        assertEquals("二零", ChineseNumbers.toChineseNumber(20, false));
    }
}
