/*
 * Drives the share screen under Robolectric with native graphics. setUp resets the singletons that
 * the editor and share flow read: the environment, the poster and store SDKs, the installed
 * databases, the layout data, an image cache holding a red and a blue photo, the share record, the
 * intent state and the media store. It also registers one share app. openShare then opens the
 * editor on a fresh activity and taps its share action. The tests read the exported file named by
 * ShareRecordManager, the media store rows, the cached site.jpg copy and the intents or results
 * the activity produced, idling the main looper between steps.
 */
package us.renbenix.april.module.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import us.renbenix.april.install.AppInstaller;
import us.renbenix.april.appbase.BaseActivity;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.module.ActivityToggleHandler;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.bitmap.PhotoSnapshot;
import us.renbenix.april.module.common.intent.IntentManager;
import us.renbenix.april.module.edit.view.EditView;
import us.renbenix.april.module.layout.data.LayoutDataMaker;
import us.renbenix.april.module.rate.RateManager;
import us.renbenix.april.module.share.config.ShareConfig;
import us.renbenix.april.module.share.widget.PreviewLayout;
import us.renbenix.april.module.share.widget.QualityLayout;
import us.renbenix.april.module.share.widget.SiteLayout;
import us.renbenix.april.module.util.BitmapUtils;
import us.renbenix.april.module.util.MediaStoreProvider;
import us.renbenix.edit.sdk.core.utils.AssetsUtils;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.store.PgStoreSdkApi;
import us.renbenix.share.core.PGShareManager;

import static localserver.Servers.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share screen opened from an edited two-photo collage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreenTest {
    private Application app;
    private BaseActivity activity;
    private EditView editor;
    /**
     * Newest child of the editor's parent once share opens; every lookup helper below searches
     * under it.
     */
    private View share;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(app);
        RtlUtils.init(app);
        PGPosterAPI.getInstance().init(app);
        PgStoreSdkApi.getInstance().init(app);
        PgStoreSdkApi.getInstance().clearCacheRes(PGPosterAPI.POSTER_TYPE);
        RateManager.getInstance().init(app);
        AppInstaller.getInstance().setContext(app);
        // The databases are installed before LayoutDataMaker reads layout data from them.
        AppInstaller.getInstance().installDatabases();
        LayoutDataMaker.getInstance().loadFromDb();
        // The cache is emptied before adding, so the collage is always exactly these two photos.
        ImageCache.getInstance().clearQuietly();
        ImageCache.getInstance().addData(new PhotoSnapshot(Uri.parse("file:///red.jpg"), photo(Color.RED)));
        ImageCache.getInstance().addData(new PhotoSnapshot(Uri.parse("file:///blue.jpg"), photo(Color.BLUE)));
        // With no record, the first share exports the collage anew, which is why the first test
        // sees exactly one gallery row.
        ShareRecordManager.getInstance().setRecord(null);
        IntentManager.reset();
        MediaStoreProvider.install();
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // Registering the package lets the package manager report it as installed, so the share
        // list offers its target.
        shadowOf(app.getPackageManager()).installPackage(weibo);
        // The share manager is given share.json before ShareConfig.init, which builds its list
        // from the manager's targets.
        PGShareManager.getInstance().init(app, AssetsUtils.getAssetsFileContent(app, "share.json"));
        ShareConfig.getInstance().init(app);
    }

    /**
     * A 400×300 bitmap of one flat colour, so each collage cell is uniform.
     */
    private static Bitmap photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Opens the editor on a new activity, then its share, and waits for the site picture.
     */
    private void openShare() throws Exception {
        // A new activity on every call, because one test calls openShare three times after earlier
        // activities have finished.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        editor = new EditView();
        activity.getScreenHost().open(editor, null);
        // The editor must be laid out before its toolbar can be found.
        idle();
        shareFrom();
    }

    private void shareFrom() throws Exception {
        Toolbar toolbar = AppEnvironment.findView(editor.getView(), R.id.edit_toolbar);
        // Fires the share menu item as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.edit_share, 0);
        ViewGroup screens = (ViewGroup) editor.getView().getParent();
        // Share is added beside the editor in the same parent, so the last child is the share
        // screen.
        share = screens.getChildAt(screens.getChildCount() - 1);
        // The target turns enabled only once the site picture is ready, so tests may read site.jpg
        // right after this returns.
        idleUntil(() -> target("weibo").isEnabled());
    }

    private ViewGroup container() {
        return AppEnvironment.findView(share, R.id.share_container);
    }

    private <T extends View> T child(Class<T> type) {
        // Searches from the last child back, so the topmost view of the type wins; returns null
        // when there is none.
        for (int i = container().getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(container().getChildAt(i))) {
                return type.cast(container().getChildAt(i));
            }
        }
        return null;
    }

    private View target(String key) {
        for (PGShareManager.ShareTarget target : ShareConfig.getInstance().getTargets()) {
            if (target.key.equals(key)) {
                // The target view is tagged with its ShareTarget object. An unknown key returns
                // null.
                return child(SiteLayout.class).findViewWithTag(target);
            }
        }
        return null;
    }

    private void click(int id) throws Exception {
        AppEnvironment.findView(share, id).performClick();
        // Lets work posted by the click finish before the caller asserts.
        idle();
    }

    private static void idle() {
        // Runs tasks due within one simulated second on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int galleryRows() {
        // Counts every image row in the media store, with no projection or filter.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void exportsAndSavesThenReusesTheRecordForTheSameCollage() throws Exception {
        openShare();
        ShareRecordManager.ShareRecord record = ShareRecordManager.getInstance().getRecord();
        int[] size = BitmapUtils.getImageSize(record.path);
        // The export's longer side is 1600 px whatever its orientation, so the larger dimension is
        // compared.
        assertEquals(1600, Math.max(size[0], size[1]));
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // One row whose DATA column is the export path: the export both writes the file and
            // registers it.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(record.path, cursor.getString(0));
        }
        File site = new File(app.getCacheDir(), "site.jpg");
        // site.jpg is the share copy, resized from the export size by the HIGH quality rule.
        assertArrayEquals(Quality.HIGH.getQualityRealSize(size[0], size[1]), BitmapUtils.getImageSize(site.getPath()));

        // The parent is taken before back, since back detaches share from it.
        ViewGroup screens = (ViewGroup) share.getParent();
        click(R.id.site_back);
        // Back removes share and leaves only the editor, whose table shows again.
        assertEquals(1, screens.getChildCount());
        assertEquals(View.VISIBLE, AppEnvironment.findView(editor.getView(), R.id.free_edit_table).getVisibility());

        shareFrom();
        // Sharing the unchanged collage again reuses the same record object, adds no gallery row
        // and shows the saved status.
        assertSame(record, ShareRecordManager.getInstance().getRecord());
        assertEquals(1, galleryRows());
        assertEquals(app.getString(R.string.share_saved),
                ((android.widget.TextView) AppEnvironment.findView(share, R.id.site_status)).getText().toString());
    }

    @Test
    public void previewsPicksAQualityAndSharesTheCopyToATarget() throws Exception {
        openShare();
        SiteLayout site = child(SiteLayout.class);
        // Tapping the photo opens the preview over the site content and hides that content.
        click(R.id.share_photo);
        assertEquals(View.VISIBLE, child(PreviewLayout.class).getVisibility());
        assertEquals(View.GONE, site.getContentView().getVisibility());
        // Back closes only the preview; share stays attached.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, child(PreviewLayout.class).getVisibility());
        assertEquals(View.VISIBLE, site.getContentView().getVisibility());
        assertTrue(share.isAttachedToWindow());

        click(R.id.site_quality);
        View bar = AppEnvironment.findView(child(QualityLayout.class), R.id.quality_bar);
        // An ACTION_UP one tenth across the bar and a third down is expected to choose LOW.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 10f, bar.getHeight() / 3f, 0);
        bar.dispatchTouchEvent(up);
        up.recycle();
        // The chosen quality is stored against the activity.
        assertEquals(Quality.LOW, ActivityToggleHandler.getQuality(activity));
        int[] size = BitmapUtils.getImageSize(ShareRecordManager.getInstance().getRecord().path);
        // LOW size is derived from the export size, just as HIGH was.
        final int[] low = Quality.LOW.getQualityRealSize(size[0], size[1]);
        final String copy = new File(app.getCacheDir(), "site.jpg").getPath();
        // Re-encoding the copy happens asynchronously, so this waits until its width matches LOW
        // and the target is enabled again.
        idleUntil(() -> BitmapUtils.getImageSize(copy)[0] == low[0] && target("weibo").isEnabled());
        assertArrayEquals(low, BitmapUtils.getImageSize(copy));
        // The quality panel closes after a pick.
        assertEquals(View.GONE, child(QualityLayout.class).getVisibility());

        target("weibo").performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The intent targets that package and streams the resized copy, not the full-size export.
        assertTrue(stream.getPath().endsWith("/site.jpg"));
    }

    @Test
    public void aPhotoViewInflatedWithAnImageDrawsTheSourceRectOfThatImage() {
        // A src of opaque red set through attributes; the view draws the right half of its 2×2
        // full rect, so the centre of a 10×10 canvas comes out red.
        AnimExtendImageView view = new AnimExtendImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "#ffff0000").build());
        view.setExtendMode(2);
        view.setFullRectSize(2, 2);
        view.setSourceRect(new RectF(1, 0, 2, 2));
        Bitmap drawn = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(5, 5));
    }

    @Test
    public void leavesForTheRequestingAppHomeOrThePosters() throws Exception {
        // ACTION_EDIT with request_package makes this a request from another app: the export goes
        // to April/request and site_app returns to the caller.
        IntentManager.getInstance().parseIntent(new Intent(Intent.ACTION_EDIT)
                .putExtra("request_package", "com.example.caller"));
        openShare();
        String path = ShareRecordManager.getInstance().getRecord().path;
        assertTrue(path.contains("/April/request/"));
        click(R.id.site_app);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // site_app finishes with RESULT_OK and puts the export path in result_path.
        assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("result_path"));

        // Back to a plain launch: site_app is hidden and home finishes with RESULT_FIRST_USER.
        IntentManager.reset();
        openShare();
        assertEquals(View.GONE, AppEnvironment.findView(share, R.id.site_app).getVisibility());
        click(R.id.site_home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());

        openShare();
        ViewGroup screens = (ViewGroup) share.getParent();
        click(R.id.site_poster);
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        // The poster button keeps the activity and leaves a single poster screen in place of the
        // editor and share.
        assertEquals(1, screens.getChildCount());
        assertTrue(screens.getChildAt(0).findViewById(R.id.poster_toolbar) != null);
    }
}
