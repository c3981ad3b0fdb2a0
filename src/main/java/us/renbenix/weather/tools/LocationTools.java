/*
 * Decides whether the user counts as mainland China. A SIM operator code whose first three
 * characters are all digits is used and must equal 460; otherwise the default locale must be
 * simplified Chinese.
 */
package us.renbenix.weather.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class LocationTools {

    public static boolean isMainLandUser(Context context) {
        boolean isMainLand = false;
        String operator = getSimOperator(context);
        // Keeps only the first three characters; for example "46000" becomes "460", while "46" or
        // null becomes empty.
        if (operator == null || operator.length() < 3) {
            operator = "";
        } else {
            operator = operator.substring(0, 3);
        }
        if (operator.length() == 3) {
            // the operator code is usable only if it is made of digits
            isMainLand = true;
            char chars[] = operator.toCharArray();
            for (char c : chars) {
                if (c < '0' || c > '9') {
                    isMainLand = false;
                    break;
                }
            }
        }
        if (isMainLand) {
            isMainLand = operator.equals("460");//中国大陆
        } else {
            // Fallback when there is no usable code, meaning it was empty, too short, or contained
            // a non-digit.
            isMainLand = Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE);//中国大陆
        }
        return isMainLand;
    }

    public static String getSimOperator(Context context) {
        String operator = "";
        TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (tm == null) {
            return operator;
        }
        String simOperator = tm.getSimOperator();
        // Never returns null: a missing telephony service or SIM operator yields an empty string,
        // and whitespace is trimmed.
        operator = simOperator == null ? "" : simOperator.trim();
        return operator;
    }
}
