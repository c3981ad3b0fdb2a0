/*
 * Exercises the launcher activity: what its screen shows, with a PNG of it, and that each entry
 * starts its module. It also checks how deep links set the navigation type and route to
 * HepingActivity. Finally it covers how another app's edit request is forwarded to a module and
 * the result path returned. IntentManager's static state is reset before each test because the
 * launcher and router write navigationType there. After each test the install is awaited so it
 * does not spill into the next test.
 */
package us.renbenix.april.launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.renbenix.april.AprilApplication;
import us.renbenix.april.AprilApplicationTest;
import us.renbenix.april.module.HepingActivity;
import us.renbenix.april.module.LayoutActivity;
import us.renbenix.april.module.PosterActivity;
import us.renbenix.april.module.SpliceActivity;
import us.renbenix.april.module.common.intent.IntentManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start. The README's start command runs {@link #startShowsTheLauncher}, which prints
 * what the launcher shows and writes it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AprilApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivityTest {
    @After
    public void awaitInstall() throws InterruptedException {
        // Reuses the application test's wait, so install callbacks cannot land in the following
        // test.
        new AprilApplicationTest().awaitInstall();
    }

    @Before
    public void setUp() {
        IntentManager.reset();
        // Normal is set explicitly because the deep-link test asserts changes away from it.
        IntentManager.navigationType = IntentManager.NavigationType.Normal;
    }

    /**
     * Walks the tree depth first and keeps the text of each shown TextView in child order. A
     * hidden TextView falls through to the ViewGroup check and, not being a group, adds nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void startShowsTheLauncher() throws Exception {
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Lets posted layout work finish before the tree is read and drawn, so the window has a
        // non-zero size; createBitmap rejects zero width or height.
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(window, texts);
        System.out.println("The screen shows: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Relative path, so the file lands in the target folder of the directory the tests run
        // from.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());

        // The four entries in screen order, matching the order of the module classes in the next
        // test.
        assertEquals(Arrays.asList("Layout", "Poster", "Splice", "Puzzle together"), texts);
    }

    @Test
    public void eachEntryOpensItsModule() {
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The content's first child holds one clickable entry per module, in the order of the
        // modules array.
        ViewGroup entries = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Class<?>[] modules = {LayoutActivity.class, PosterActivity.class, SpliceActivity.class, HepingActivity.class};
        for (int i = 0; i < modules.length; i++) {
            entries.getChildAt(i).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(modules[i].getName(), started.getComponent().getClassName());
            // Each started intent is replayed into a real activity to prove the module builds a
            // non-empty screen. That activity is torn down before the next entry is clicked.
            ActivityController<? extends Activity> module = Robolectric.buildActivity(modules[i].asSubclass(Activity.class), started).setup();
            ShadowLooper.idleMainLooper();
            ViewGroup content = (ViewGroup) module.get().findViewById(android.R.id.content);
            assertTrue(modules[i].getSimpleName(), ((ViewGroup) content.getChildAt(0)).getChildCount() > 0);
            module.pause().stop().destroy();
        }
    }

    @Test
    public void aDeepLinkOpensHepingInItsMode() {
        // With topic 1-214 the launcher forwards straight to HepingActivity and marks the
        // navigation as WebHepingJoin.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pgapril://heping?artworkkey=k1&templateid=p1&topic=1-214"));
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HepingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(IntentManager.NavigationType.WebHepingJoin, IntentManager.navigationType);

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Routing from another activity copies artworkkey and templateid into the started intent
        // without touching the caller's own intent.
        ActivityRouter.openHepingFromUri(other, new Intent(Intent.ACTION_VIEW,
                Uri.parse("pgapril://heping?artworkkey=k2&templateid=p2&topic=1-214")), 1);
        started = shadowOf(other).getNextStartedActivity();
        assertEquals("k2", started.getStringExtra("artworkkey"));
        assertEquals("p2", started.getStringExtra("templateid"));
        assertNull(other.getIntent().getStringExtra("artworkkey"));

        // Topic 0-214 switches the type to WebHepingInvite and shows the toast asserted below.
        ActivityRouter.openHepingFromUri(other, new Intent(Intent.ACTION_VIEW,
                Uri.parse("pgapril://heping?artworkkey=k3&topic=0-214")), 1);
        assertEquals(IntentManager.NavigationType.WebHepingInvite, IntentManager.navigationType);
        assertEquals("当前活动已过期，无法参与", ShadowToast.getTextOfLatestToast());

        // A topic whose first part is not a number still opens HepingActivity, with the type
        // falling back to WebHepingInvite.
        Activity mistyped = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("pgapril://heping?artworkkey=k4&topic=a-214"))).setup().get();
        assertEquals(HepingActivity.class.getName(), shadowOf(mistyped).getNextStartedActivity().getComponent().getClassName());
        assertEquals(IntentManager.NavigationType.WebHepingInvite, IntentManager.navigationType);
    }

    @Test
    public void anEditRequestOpensItsModuleAndReturnsThePathToTheRequester() {
        Intent request = new Intent(Intent.ACTION_EDIT);
        request.putExtra("request_package", "com.example.gallery");
        request.putExtra("request_activity", "com.example.gallery.ResultActivity");
        request.putExtra("request_action", "action_splice");
        request.putExtra("request_data", new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"});
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class, request).setup().get();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SpliceActivity.class.getName(), started.getComponent().getClassName());
        assertArrayEquals(new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"}, started.getStringArrayExtra("request_data"));
        // action_splice selects SpliceActivity and the ThirdSplice navigation type, and the photo
        // paths pass through unchanged.
        assertEquals(IntentManager.NavigationType.ThirdSplice, IntentManager.navigationType);

        // Replaying RESULT_OK with result_path makes the launcher start the requester's activity
        // with that path and finish itself.
        shadowOf(launcher).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result_path", "/sdcard/April/out.jpg"));
        Intent back = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.example.gallery.ResultActivity", back.getComponent().getClassName());
        assertEquals("/sdcard/April/out.jpg", back.getStringExtra("result_path"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aResultForARequesterThatIsNotInstalledFinishesTheLauncher() {
        Intent request = new Intent(Intent.ACTION_EDIT);
        request.putExtra("request_package", "com.example.gone");
        request.putExtra("request_activity", "com.example.gone.ResultActivity");
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class, request).setup().get();
        Intent started = shadowOf(launcher).getNextStartedActivity();

        // With activity checks on, starting the uninstalled requester fails as it would on a
        // device, and the launcher must then finish without having started anything. Checks are
        // switched off in finally so later tests can start unresolved activities.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            shadowOf(launcher).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result_path", "/sdcard/April/out.jpg"));
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
    }
}
