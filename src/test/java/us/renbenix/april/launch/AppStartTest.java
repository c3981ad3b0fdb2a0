/*
 * Runs the app under the manifest's Application with native graphics. An edit request goes through
 * the launcher into the layout or poster module and the collage is shared back to the requesting
 * app. Other tests check deep-link resolution and the push registration done at start. Helpers
 * wait with Servers.idleUntil for screens that appear later and replay the module's result into
 * the launcher, so the launcher's return intent can be checked.
 */
package us.renbenix.april.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import localserver.Servers;
import us.renbenix.april.AprilApplication;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.share.ShareRecordManager;
import us.renbenix.april.module.util.UserRun;
import us.renbenix.common.network.ServerAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's jobs from its own start: the manifest's Application, the launcher, photos in the media
 * store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AprilApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private final UserRun run = new UserRun();

    @After
    public void tearDown() throws InterruptedException {
        // Ends the shared run and clears the property a test may set, so the next test starts
        // without either.
        run.end();
        System.clearProperty(ServerAddress.PROPERTY);
    }

    private static JigsawData collage(Activity module) throws Exception {
        // The editor table appears only after the module has loaded, so the lookup repeats until
        // it finds the table; then the top view is read again for its collage data.
        Servers.idleUntil(() -> UserRun.top(module).findViewById(R.id.free_edit_table) != null);
        JigsawEditTableView table = UserRun.top(module).findViewById(R.id.free_edit_table);
        return table.getJigsawTouchTableView().getJigsawData();
    }

    /** Shares the editor's collage and goes back to the requesting app; returns the saved path. */
    private String shareBackToTheRequester(LaunchActivity launcher, Activity module) throws Exception {
        Toolbar toolbar = AppEnvironment.findView(UserRun.top(module), R.id.edit_toolbar);
        // Fires the share menu action directly; the wait below needs both a share record and the
        // screen holding the site_app entry before it is clicked.
        toolbar.getMenu().performIdentifierAction(R.id.edit_share, 0);
        Servers.idleUntil(() -> ShareRecordManager.getInstance().getRecord() != null
                && UserRun.top(module).findViewById(R.id.site_app) != null);
        UserRun.top(module).findViewById(R.id.site_app).performClick();
        // Clicking the requester entry must finish the module with a result. The launcher started
        // the module for result, so that result is fed back through the launcher's shadow, which
        // then starts the requester's ResultActivity carrying result_path.
        assertTrue(module.isFinishing());
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent,
                shadowOf(module).getResultCode(), shadowOf(module).getResultIntent());
        Intent back = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.example.caller.ResultActivity", back.getComponent().getClassName());
        return back.getStringExtra("result_path");
    }

    /**
     * Builds the edit intent the launcher reads: requester package and activity for the return
     * trip, the module action, and the photo paths as a string array.
     */
    private static Intent request(String action, String... photos) {
        return new Intent(Intent.ACTION_EDIT)
                .putExtra("request_package", "com.example.caller")
                .putExtra("request_activity", "com.example.caller.ResultActivity")
                .putExtra("request_action", action)
                .putExtra("request_data", photos);
    }

    @Test
    public void aLayoutRequestEndsInACollageWhosePathGoesBackToTheRequester() throws Exception {
        String red = run.photo("red", Color.RED, 40, 30);
        String blue = run.photo("blue", Color.BLUE, 30, 40);
        LaunchActivity launcher = run.launch(request("action_layout", red, blue));
        Activity layout = run.next(launcher);

        JigsawData data = collage(layout);
        // The collage keeps the request's order: red first, then blue.
        assertEquals(Arrays.asList(run.uri(red), run.uri(blue)), JigsawFactory.collectPhotoUris(data));
        String path = shareBackToTheRequester(launcher, layout);
        assertEquals(ShareRecordManager.getInstance().getRecord().path, path);
        assertTrue(path.contains("/April/request/"));
    }

    @Test
    public void aPosterRequestEndsInThePickedPosterWithItsPhotos() throws Exception {
        // Sets the server address for this test only; tearDown clears it.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:1");
        String red = run.photo("red", Color.RED, 40, 30);
        String blue = run.photo("blue", Color.BLUE, 30, 40);
        LaunchActivity launcher = run.launch(request("action_poster", red, blue));
        Activity poster = run.next(launcher);

        // The pager's first child is its RecyclerView. Item 1 is awaited because it binds after
        // layout, and clicking its head opens the poster editor.
        RecyclerView banner = (RecyclerView) ((ViewGroup) UserRun.top(poster).findViewById(R.id.poster_pager)).getChildAt(0);
        Servers.idleUntil(() -> banner.findViewHolderForAdapterPosition(1) != null);
        banner.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.category_banner_head).performClick();

        JigsawData data = collage(poster);
        // Position 1 leads to the template named poster_001_1, filled with the request's photos
        // starting with red.
        assertEquals("poster_001_1", data.getName());
        assertEquals(run.uri(red), JigsawFactory.collectPhotoUris(data).get(0));
        String path = shareBackToTheRequester(launcher, poster);
        assertEquals(ShareRecordManager.getInstance().getRecord().path, path);
    }

    @Test
    public void aJoinLinkGoesToTheLauncherAlone() {
        Context app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pgapril://heping?artworkkey=k1&topic=1-214"));
        // Resolving the link through the package manager checks the manifest: exactly one
        // activity, the launcher, must handle it.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, handlers.size());
        assertEquals(LaunchActivity.class.getName(), handlers.get(0).activityInfo.name);
    }

    @Test
    public void theStartRegistersForPush() {
        Context app = RuntimeEnvironment.getApplication();
        // A device token stored in the push_agent preferences shows that registration ran during
        // the Application's start.
        assertNotNull(app.getSharedPreferences("push_agent", Context.MODE_PRIVATE).getString("device_token", null));
    }
}
