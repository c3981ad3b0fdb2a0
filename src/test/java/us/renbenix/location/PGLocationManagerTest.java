/*
 * Checks that `init` picks the provider singleton from the default locale at the time it is
 * called: simplified Chinese gives the Baidu provider and the UK locale gives the Google provider,
 * so `init` runs again after each locale change.
 */
package us.renbenix.location;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import us.renbenix.location.provider.BaiduLocationProvider;
import us.renbenix.location.provider.GoogleLocationProvider;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PGLocationManagerTest {
    /**
     * The JVM default locale is shared by every test in the run, so it is captured here and
     * restored in `tearDown`. This keeps the locale switches below from reaching later tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void picksTheRegionsProvider() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        PGLocationManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertSame(BaiduLocationProvider.getInstance(), PGLocationManager.getInstance().getProvider());
        Locale.setDefault(Locale.UK);
        PGLocationManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertSame(GoogleLocationProvider.getInstance(), PGLocationManager.getInstance().getProvider());
    }
}
