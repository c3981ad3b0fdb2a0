/*
 * Feeds IntentManager edit intents built from the request extras. It checks the parsed request,
 * the request-type queries, and the launch that returns a result bundle to the requesting
 * activity. setUp resets the singleton so a request parsed in one test cannot carry into the next.
 */
package us.renbenix.april.module.common.intent;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntentManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        IntentManager.reset();
    }

    /**
     * Builds an ACTION_EDIT intent naming a caller package and activity and two data paths. A null
     * action leaves the request_action extra out entirely.
     */
    private static Intent editRequest(String action) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.putExtra("request_package", "com.example.gallery");
        intent.putExtra("request_activity", "com.example.gallery.ResultActivity");
        intent.putExtra("request_data", new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"});
        if (action != null) {
            intent.putExtra("request_action", action);
        }
        return intent;
    }

    @Test
    public void parsesAnEditRequestAndReturnsTheResultToIt() {
        IntentManager manager = IntentManager.getInstance();
        manager.parseIntent(editRequest("action_splice"));

        // "action_splice" makes this a splice request and not a layout request.
        assertTrue(manager.isSpliceRequest());
        assertFalse(manager.isLayoutRequest());
        assertArrayEquals(new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"}, manager.getRequest().data);

        Bundle result = new Bundle();
        result.putString("path", "/sdcard/out.jpg");
        // launch starts the requesting activity with the bundle's extras. It sets
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from an
        // application context.
        manager.launch(app, result);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.gallery.ResultActivity", started.getComponent().getClassName());
        assertEquals("/sdcard/out.jpg", started.getStringExtra("path"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void requestRules() {
        IntentManager manager = IntentManager.getInstance();
        // With no request_action extra, the request counts as a layout request.
        manager.parseIntent(editRequest(null));
        assertTrue(manager.isLayoutRequest());

        Intent noPackage = new Intent(Intent.ACTION_EDIT);
        noPackage.putExtra("request_action", "action_poster");
        // An edit intent without the package extra yields no request.
        manager.parseIntent(noPackage);
        assertFalse(manager.hasRequest());

        Intent view = editRequest("action_poster");
        view.setAction(Intent.ACTION_VIEW);
        // A non-edit action leaves no request, and launch then starts nothing.
        manager.parseIntent(view);
        assertNull(manager.getRequest());
        manager.launch(app, new Bundle());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The scheme check is made on a view intent's data URI.
        assertTrue(manager.isPgAprilScheme(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("pgapril://heping?topic=1-214"))));
    }
}
