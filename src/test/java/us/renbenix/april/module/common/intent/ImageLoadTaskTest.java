/*
 * Runs the image-loading tasks on a real PNG file and checks three things: they fill ImageCache,
 * they show and then dismiss the loading dialog, and they notify IntentManager's observers. setUp
 * writes the photo, registers an observer that records every event, and clears the cache. waitFor
 * pumps the main looper until a task's thread ends, because results are posted back to the main
 * thread and would never run otherwise. The last test checks that BackgroundTask delivers its
 * result and error callbacks on the main thread.
 */
package us.renbenix.april.module.common.intent;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import us.renbenix.april.appbase.common.BackgroundTask;
import us.renbenix.april.appbase.glide.GlideManager;
import us.renbenix.april.appbase.widget.LoadingDialog;
import us.renbenix.april.module.common.bitmap.ImageCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadTaskTest {
    /**
     * Every event IntentManager sends, in order; the tests read the last one.
     */
    private final List<Object> events = new ArrayList<>();
    private LoadingDialog dialog;
    private String path;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlideManager.getInstance().init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new LoadingDialog(activity);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The picture is 60 by 40, and the first test expects width 60 from the memory cache.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        path = file.getAbsolutePath();
        Observer observer = (observable, event) -> events.add(event);
        IntentManager.getInstance().addObserver(observer);
        // Clearing the cache stops a bitmap from an earlier test from satisfying the cache
        // assertions.
        ImageCache.getInstance().clearQuietly();
    }

    /**
     * The tasks are Threads here. The loop runs while the thread is alive or the main looper has
     * work, for at most 500 rounds of 10 ms, about 5 seconds. The final idle runs anything posted
     * during the last round.
     */
    private static void waitFor(Thread task) throws InterruptedException {
        for (int i = 0; i < 500 && (task.isAlive() || !ShadowLooper.getShadowMainLooper().isIdle()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loadsPickedPhotosIntoTheCache() throws Exception {
        ImageLoadTask task = new ImageLoadTask("layout", dialog);
        task.execute(new String[]{path});
        // execute shows the dialog at once, before the background work finishes.
        assertTrue(dialog.isShowing());
        waitFor(task);

        Uri uri = Uri.fromFile(new File(path));
        assertEquals(60, ImageCache.getInstance().getMemoryBitmap(uri).getWidth());
        assertFalse(dialog.isShowing());
        // The last event carries the tag that was passed to the task's constructor.
        assertEquals("layout", ((TagChangeEvent) events.get(events.size() - 1)).tag);
    }

    @Test
    public void loadsALargeCopyBeside() throws Exception {
        ImageLoadWithBitmapTask task = new ImageLoadWithBitmapTask(dialog);
        task.execute(new String[]{path});
        waitFor(task);

        Uri uri = Uri.fromFile(new File(path));
        assertNotNull(ImageCache.getInstance().getMemoryBitmap(uri));
        assertNotNull(ImageCache.getInstance().getDiskBitmap(uri));
        // The bitmap task ends with an ImagesLoadedEvent and fills both the memory cache and the
        // disk cache for the same file uri.
        assertTrue(events.get(events.size() - 1) instanceof ImagesLoadedEvent);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backgroundTaskReportsResultAndErrorOnTheMainThread() throws Exception {
        List<String> calls = new ArrayList<>();
        // Params 2 and 3 give "sum 5". onPostExecute records its thread name so it can be compared
        // with the test thread, which Robolectric runs as the main thread.
        BackgroundTask<Integer, String> ok = new BackgroundTask<Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                return "sum " + (params[0] + params[1]);
            }

            @Override
            protected void onPostExecute(String result) {
                calls.add(result + " on " + Thread.currentThread().getName());
            }
        };
        BackgroundTask<Integer, String> failing = new BackgroundTask<Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                // The exception reaches onError instead of escaping the task, and with no
                // onPostExecute override the only entry added is "error".
                throw new IllegalStateException();
            }

            @Override
            protected void onError() {
                calls.add("error");
            }
        };
        String main = Thread.currentThread().getName();

        // The tasks run one after the other so the order of calls is fixed, with ok's entry first.
        ok.execute(2, 3);
        waitFor(ok);
        failing.execute();
        waitFor(failing);

        assertEquals(2, calls.size());
        assertEquals("sum 5 on " + main, calls.get(0));
        assertEquals("error", calls.get(1));
    }
}
