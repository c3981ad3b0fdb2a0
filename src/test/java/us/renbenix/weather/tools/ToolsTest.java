/*
 * Checks three static helpers. `LocationTools.isMainLandUser` is driven by the SIM operator and
 * the default locale, `NetworkTools.isAvailableNetWork` by the connectivity shadow's Wi-Fi and
 * mobile entries, and the `UnitsTools` conversions are checked directly. The default locale is
 * restored after each test.
 */
package us.renbenix.weather.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void mainlandIsTheSimOperatorCountryElseTheLocale() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // "46001" starts with mobile country code 460 (China), so the result is true. "310260"
        // starts with 310, a US code, so the result is false even though the locale is simplified
        // Chinese. A SIM operator that is present outweighs the locale.
        shadowOf(tm).setSimOperator("46001");
        assertTrue(LocationTools.isMainLandUser(context));
        shadowOf(tm).setSimOperator("310260");
        assertFalse(LocationTools.isMainLandUser(context));
        // With an empty operator, the answer falls back to the locale. Simplified Chinese gives
        // true, and traditional Chinese, with the operator still empty, gives false.
        shadowOf(tm).setSimOperator("");
        assertTrue(LocationTools.isMainLandUser(context));
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertFalse(LocationTools.isMainLandUser(context));
    }

    @Test
    public void networkIsAvailableOnlyOverWifiOrMobile() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // With Wi-Fi absent and mobile connected, the network counts as available. Once mobile is
        // disconnected and Wi-Fi is still absent, it does not.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
        assertTrue(NetworkTools.isAvailableNetWork(context));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkTools.isAvailableNetWork(context));
    }

    @Test
    public void convertsUnits() {
        // `secondsToDate` multiplies by 1000: 5 s gives a `Date` at 5000 ms.
        assertEquals(5000L, UnitsTools.secondsToDate(5).getTime());
        // `fToC` computes (F - 32) * 5 / 9, so 212 gives 100 and 32 gives 0.
        assertEquals(100, UnitsTools.fToC(212), 1e-9);
        assertEquals(0, UnitsTools.fToC(32), 1e-9);
    }
}
