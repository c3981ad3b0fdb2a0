/*
 * Small conversions for provider data: Unix seconds to Date and Fahrenheit to Celsius.
 */
package us.renbenix.weather.tools;

import java.util.Date;

public class UnitsTools {

    public static Date secondsToDate(long seconds) {
        return new Date(seconds * 1000);
    }
    /**
     * 华氏温度转摄氏温度
     */
    public static double fToC(double fah) {
        // For example, 212 gives (212 - 32) / 1.8 = 100.
        return (fah - 32) / 1.8;
    }
}
