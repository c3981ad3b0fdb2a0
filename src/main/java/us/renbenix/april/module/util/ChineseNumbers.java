/*
 * Converts an int to Chinese numerals, either digit by digit or, when needUnitSuffix is set, with
 * a place unit after each digit.
 */
package us.renbenix.april.module.util;

public class ChineseNumbers {
    private static final String chineseDigits[] = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    public static String toChineseNumber(int number, boolean needUnitSuffix) {
        String chineseNumber = "";
        // Numbers from 10 to 19 skip the loop and drop the leading 一 whatever needUnitSuffix is:
        // 10 gives 十 and 15 gives 十五.
        if (number == 10) {
            chineseNumber = chineseUnit(1);
        } else {
            String numberStr = String.valueOf(number);
            if (number >= 10 && number < 20) {
                int index = Integer.valueOf("" + numberStr.charAt(1));
                chineseNumber = chineseUnit(1) + chineseDigits[index];
            } else {
                // Without units, every digit is written as it is, so 2024 gives 二零二四.
                int nNumberLength = numberStr.length();
                StringBuffer oStrBuffer = new StringBuffer();
                for (int nIdx = 0; nIdx < nNumberLength; nIdx++) {
                    int index = Integer.valueOf("" + numberStr.charAt(nIdx));
                    // Example 305: first 三百, then the 0 follows a 3 and comes before a 5, so 零 is
                    // written, then 五, giving 三百零五. For 1000 the trailing zeros add nothing,
                    // giving 一千. A non-zero number never starts with 0, so nIdx - 1 is at least 0
                    // here.
                    if (needUnitSuffix && index == 0 && number != 0) {
                        // A zero has no unit, and is spoken once, only before a later non-zero digit.
                        if (numberStr.charAt(nIdx - 1) != '0' && !numberStr.substring(nIdx).matches("0+")) {
                            oStrBuffer.append(chineseDigits[0]);
                        }
                        continue;
                    }
                    oStrBuffer.append(chineseDigits[index]);
                    if (needUnitSuffix) {
                        String chineseUnit = chineseUnit(nNumberLength - nIdx - 1);
                        oStrBuffer.append(chineseUnit);
                    }
                }
                chineseNumber = oStrBuffer.toString();
            }
        }
        return chineseNumber;
    }

    /**
     * Place 0, and every place other than 1 to 4 and 8, gets an empty unit.
     */
    private static String chineseUnit(int unit) {
        switch (unit) {
            case 1:
                return "十";
            case 2:
                return "百";
            case 3:
                return "千";
            case 4:
                return "万";
            case 8:
                return "亿";
        }
        return "";
    }
}
