/*
 * Builds a lowercase language-country tag from the default locale.
 */
package us.renbenix.resource.lib.util;

import java.util.Locale;

public class LocaleUtils {

    /**
     * The default locale as "language-country" in lower case, e.g. "en-us".
     */
    public static String getLocaleDefault() {
        Locale locale = Locale.getDefault();
        // Locale.US keeps the lowercasing independent of the device language; a locale with no
        // country gives "en-".
        return (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.US);
    }
}
