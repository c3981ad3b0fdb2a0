/*
 * Drives the app as a user would inside a Robolectric test. The constructor resets static state,
 * and photo fills the media store. launch starts the launcher, and tapEntry and next start each
 * following activity from the intent the previous one fired. The static helpers walk a module's
 * screen stack to pick photos and reach its prepare and editor screens. Every started activity is
 * remembered, so end can tear them all down and wait for the application's install to finish. A
 * test should therefore create one UserRun, work through it, and call end.
 */
package us.renbenix.april.module.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import localserver.Servers;
import us.renbenix.april.AprilApplicationTest;
import us.renbenix.april.launch.LaunchActivity;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.intent.IntentManager;
import us.renbenix.april.module.share.ShareRecordManager;
import us.renbenix.april.module.splicing.SpliceDataManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * A user's run of the app, for tests whose class runs the manifest's Application: photos in the
 * media store, the launcher, and each activity it starts, a tap at a time. The singletons that
 * outlive a test in this JVM start as a new process would find them.
 */
public class UserRun {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller that start builds is recorded here, so end can destroy each activity.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * The state is reset in this order before any activity starts: the store and Glide, the image
     * cache, navigation, the share record, and the splice data.
     */
    public UserRun() {
        MediaStoreProvider.install();
        ImageCache.getInstance().clearQuietly();
        IntentManager.reset();
        IntentManager.navigationType = IntentManager.NavigationType.Normal;
        IntentManager.launchedFromThird = false;
        ShareRecordManager.getInstance().setRecord(null);
        // These SpliceDataManager fields are set to null by reflection, so the singleton loads
        // them again, as in a new process.
        for (String loaded : new String[]{"recommends", "waters"}) {
            try {
                java.lang.reflect.Field field = SpliceDataManager.class.getDeclaredField(loaded);
                field.setAccessible(true);
                field.set(SpliceDataManager.getInstance(), null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A solid photo of the given colour and size in the media store; returns its file's path. */
    public String photo(String name, int color, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The photo is inserted with the current time as time taken, no location, and orientation
        // 0, so it appears in the gallery the picker reads.
        GalleryInserter.insert(app.getContentResolver(), file.getPath(), System.currentTimeMillis(), null, 0, file);
        return file.getPath();
    }

    public Uri uri(String path) {
        return Uri.fromFile(new File(path));
    }

    public LaunchActivity launch(Intent intent) {
        return start(LaunchActivity.class, intent);
    }

    /** Taps the launcher's entry and starts the module it opens. */
    public Activity tapEntry(LaunchActivity launcher, String label) throws Exception {
        // The launcher's entries are the children of its content view's first child, each read as
        // a TextView. Every entry whose text equals the label is clicked.
        ViewGroup entries = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (label.equals(((android.widget.TextView) entries.getChildAt(i)).getText().toString())) {
                entries.getChildAt(i).performClick();
            }
        }
        return next(launcher);
    }

    /** Starts the activity the given one started last, and waits until its loading dialog is gone. */
    public Activity next(Activity from) throws Exception {
        // This consumes the activity the previous one started, so each started intent is followed
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The activity class is loaded by the name in the intent's component, then started through
        // the same controller path as the launcher.
        Activity activity = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // The wait ends when no dialog has been shown, or when the latest one is no longer
        // showing.
        Servers.idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so it is ready for clicks
        // when returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The screens of a module activity, the top one last. */
    public static ViewGroup screens(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static View top(Activity activity) {
        ViewGroup screens = screens(activity);
        // The screens stack up in order, so the last child is the one shown on top.
        return screens.getChildAt(screens.getChildCount() - 1);
    }

    /** Ends the run: its activities are destroyed and the install the start began is over. */
    public void end() throws InterruptedException {
        for (ActivityController<?> controller : started) {
            // Each activity is paused, stopped and destroyed in that order, as the lifecycle
            // requires.
            controller.pause().stop().destroy();
        }
        // This blocks until the install the application began at start has completed, so its work
        // does not spill into the next test.
        new AprilApplicationTest().awaitInstall();
    }

    /** From the launcher: Layout, the first n photos of the gallery picked, Next; returns the module. */
    public Activity layoutEditor(int n) throws Exception {
        Activity layout = tapEntry(launch(new Intent(Intent.ACTION_MAIN)), "Layout");
        pickAndGoNext(top(layout), n);
        // The wait lasts until the top screen holds the free-edit table, which shows the editor
        // has replaced the picker.
        Servers.idleUntil(() -> top(layout).findViewById(R.id.free_edit_table) != null);
        return layout;
    }

    /** Picks the first photos of the picker's grid, one after the other, then goes next. */
    public static void pickAndGoNext(View picker, int count) throws Exception {
        RecyclerView grid = picker.findViewById(R.id.gallery_grid);
        // The positions are counted from 1 so that picked equals the number of photos selected
        // after the click. Copying i into picked lets the lambdas capture it.
        for (int i = 1; i <= count; i++) {
            int picked = i;
            // The grid binds its cells asynchronously, so each position is awaited before it is
            // clicked.
            Servers.idleUntil(() -> grid.findViewHolderForAdapterPosition(picked - 1) != null);
            grid.findViewHolderForAdapterPosition(i - 1).itemView.performClick();
            // The next photo is only picked once the image cache holds exactly this many uris.
            // This keeps the photos in order.
            Servers.idleUntil(() -> ImageCache.getInstance().getUris().size() == picked);
        }
        ((ViewGroup) picker.findViewById(R.id.poster_indicator)).getChildAt(1).performClick();
    }

    /** Picks the picker's first n photos in the Splice module and opens its prepare screen. */
    public static View splicePrepare(Activity splice, int n) throws Exception {
        pickAndGoNext(top(splice), n);
        // The wait lasts until the prepare screen sits on top of the stack.
        Servers.idleUntil(() -> top(splice).findViewById(R.id.splice_prepare_container) != null);
        return top(splice);
    }

    /** The Splice module's editor of its picker's first n photos. */
    public static View spliceEditor(Activity splice, int n) throws Exception {
        // Pressing Next on the prepare screen opens the editor, which is awaited in the same way
        // as for the layout module.
        splicePrepare(splice, n).findViewById(R.id.splice_prepare_next).performClick();
        Servers.idleUntil(() -> top(splice).findViewById(R.id.free_edit_table) != null);
        return top(splice);
    }
}
