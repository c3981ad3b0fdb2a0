/*
 * Checks how RateManager opens the store page for a package. By default Robolectric starts any
 * intent, so the first call shows the market link being started with the new-task flag. Once a
 * browser is registered for the store's web page and activities are checked, the market link can
 * no longer start and the call falls back to the web page.
 */
package us.renbenix.april.module.rate;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

    @Test
    public void opensTheStoreAppElseTheStoreSite() {
        Application app = RuntimeEnvironment.getApplication();
        RateManager.getInstance().init(app);
        ShadowApplication shadowApp = shadowOf(app);

        RateManager.getInstance().openStore("us.renbenix.watermark");
        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=us.renbenix.watermark", intent.getDataString());
        // The new-task flag must be set, because an activity started from a non-activity context
        // requires it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        String site = "https://play.google.com/store/apps/details?id=us.renbenix.watermark";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(site)), browser);
        // From here on, an intent with no matching activity fails to start, so the market link,
        // which nothing handles, gives way to the web page that the registered browser handles.
        shadowApp.checkActivities(true);
        RateManager.getInstance().openStore("us.renbenix.watermark");
        assertEquals(site, shadowApp.getNextStartedActivity().getDataString());
    }
}
