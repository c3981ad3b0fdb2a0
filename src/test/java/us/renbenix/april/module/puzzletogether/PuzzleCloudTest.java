/*
 * Runs the puzzle cloud calls against the cloud SDK initialised in setUp and checks what they hand
 * to their callbacks. Every call is asynchronous, so a test collects results in a list or in an
 * Upload recorder. It then waits in waitFor, which idles the main looper until a callback arrives
 * or five seconds pass. login() switches the install id and returns the user id the cloud gives
 * for it, and fetch() reads back a stored artwork. Together they let the tests chain uploads,
 * joins and reads across two users.
 */
package us.renbenix.april.module.puzzletogether;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.FunctionCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.renbenix.april.appbase.geometry.AppEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PuzzleCloudTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(context);
        // Must run before any call below reaches the cloud SDK.
        AVOSCloud.initialize(context, "test", "key");
    }

    @Test
    public void loginKeepsOneUserPerInstall() {
        // The same install id must give the same user on a second login, and a different id must
        // give a different user.
        String first = login("install-a");
        assertNotNull(first);
        assertEquals(first, login("install-a"));
        assertNotEquals(first, login("install-b"));
    }

    @Test
    public void newArtworkStoresBothImagesAndFetchReturnsThem() {
        String userId = login("install-a");
        Upload upload = new Upload();
        // The original is 8 by 6 red and the merged image is 4 by 4 blue, so their widths tell the
        // two stored files apart when they are read back.
        PuzzleCloud.uploadArtworkBitmaps(userId + "_org.jpg", bitmap(8, 6, Color.RED), userId + "_merge.jpg",
                bitmap(4, 4, Color.BLUE), 1, "template-3", userId, geoPoint(30.25, 120.17), "Hangzhou", upload);
        waitFor(upload);
        assertNotNull(upload.artworkId);
        assertNull(upload.previewUrl);
        // The last progress value must be 100, and 45 must be reported on the way.
        assertEquals(Integer.valueOf(100), upload.progress.get(upload.progress.size() - 1));
        assertTrue(upload.progress.contains(45));

        PuzzleCloud.ArtworkInfo info = fetch(upload.artworkId);
        assertEquals(upload.url, info.url);
        // The artwork's url holds the merged image (4 wide), while files[0] holds the original (8
        // wide).
        assertEquals(4, decode(info.url).getWidth());
        assertEquals(1, info.files.length);
        assertEquals(8, decode(info.files[0]).getWidth());
        assertEquals(1, info.position);
        assertEquals("template-3", info.templateId);
        assertEquals(1, info.users.length);
        // Users come back as pointers, so each entry carries an objectId and the class name.
        assertEquals(userId, info.users[0].getString("objectId"));
        assertEquals("ActivityUser", info.users[0].getString("className"));
        assertEquals(30.25, info.geoPoint.getLatitude(), 0);
        assertEquals("Hangzhou", info.city);
        assertNotNull(info.activity.getObjectId());
        assertEquals(upload.artworkId, info.artworkId);
    }

    @Test
    public void joiningCountsThePositionAndCompletesTheSummaries() {
        String first = login("install-a");
        Upload begin = new Upload();
        PuzzleCloud.uploadArtworkBitmaps("a_org.jpg", bitmap(2, 2, Color.RED), "a_merge.jpg", bitmap(2, 2, Color.RED),
                1, "template-3", first, new AVGeoPoint(), null, begin);
        waitFor(begin);
        PuzzleCloud.ArtworkInfo started = fetch(begin.artworkId);

        String second = login("install-b");
        Upload join = new Upload();
        PuzzleCloud.compressAndUploadPuzzle("b_org.jpg", bitmap(2, 2, Color.GREEN), "b_merge.jpg", bitmap(2, 2, Color.GREEN),
                started.position + 1, started.templateId, started.files, started.users, second, started.activity,
                started.position == 1, new AVGeoPoint(), null, started.artworkId, join);
        waitFor(join);
        PuzzleCloud.ArtworkInfo joined = fetch(join.artworkId);
        assertEquals(2, joined.position);
        assertEquals(2, joined.files.length);
        // The joined artwork keeps the earlier original first and adds its own after it, and the
        // second user follows the first.
        assertEquals(started.files[0], joined.files[0]);
        assertEquals(second, joined.users[1].getString("objectId"));
        assertEquals(started.activity.getObjectId(), joined.activity.getObjectId());

        final List<Map<String, PuzzleCloud.ArtworkSummary>> result = new ArrayList<Map<String, PuzzleCloud.ArtworkSummary>>();
        // An id with no artwork is included to show that unknown ids are left out of the map
        // rather than failing the whole call.
        PuzzleCloud.fetchArtworkSummaries(new String[]{begin.artworkId, join.artworkId, "missing"}, new PuzzleCloud.SummariesCallback() {
            @Override
            public void onSuccess(Map<String, PuzzleCloud.ArtworkSummary> map) {
                result.add(map);
            }

            @Override
            public void onFailure() {
                result.add(null);
            }
        });
        waitFor(result);
        Map<String, PuzzleCloud.ArtworkSummary> summaries = result.get(0);
        // Two entries, for the started and the joined artwork; "missing" gets none.
        assertEquals(2, summaries.size());
        PuzzleCloud.ArtworkSummary summary = summaries.get(begin.artworkId);
        // The summary counts both users and both artworks, and after the join the artwork is
        // marked completed.
        assertEquals(2, summary.userCount);
        assertEquals(2, summary.artworkCount);
        assertTrue(summary.completed);
    }

    @Test
    public void toggleAndTemplatesComeFromTheStore() {
        // This call takes no callback; its result is read from shared preferences at the end of
        // the test.
        PuzzleCloud.fetchActivityToggle(context);
        final List<Object> results = new ArrayList<Object>();
        FunctionCallback callback = new FunctionCallback() {
            @Override
            public void done(Object object, AVException e) {
                results.add(e == null ? object : e);
            }
        };
        PuzzleCloud.fetchHtmlTemplate("joinus", callback);
        PuzzleCloud.fetchHtmlTemplate("elsewhere", callback);
        // Each waitFor returns once at least one more result has arrived, so this loops until both
        // template fetches have answered.
        while (results.size() < 2) {
            waitFor(results);
        }
        assertTrue(context.getSharedPreferences("activity_toggle", Context.MODE_PRIVATE).getBoolean("activity_toggle", false));
        assertTrue(((String) results.get(0)).endsWith("/joinus.html"));
        // A template name the store lacks is reported as OBJECT_NOT_FOUND through the callback's
        // exception.
        assertEquals(AVException.OBJECT_NOT_FOUND, ((AVException) results.get(1)).getCode());
    }

    @Test
    public void unknownArtworkAndMissingImageFail() {
        final List<Object> results = new ArrayList<Object>();
        PuzzleCloud.fetchArtwork("nosuchid", new PuzzleCloud.ArtworkCallback() {
            @Override
            public void onSuccess(PuzzleCloud.ArtworkInfo artworkInfo) {
                results.add(artworkInfo);
            }

            @Override
            public void onFailure() {
                results.add("failed");
            }
        });
        waitFor(results);
        assertEquals("failed", results.get(0));

        Upload join = new Upload();
        PuzzleCloud.compressAndUploadPuzzle("b_org.jpg", bitmap(2, 2, Color.GREEN), "b_merge.jpg", bitmap(2, 2, Color.GREEN),
                2, "template-3", null, null, login("install-b"), null, true, null, null, "nosuchid", join);
        waitFor(join);
        assertTrue(join.failed);
        assertNull(join.artworkId);
    }

    private String login(String installId) {
        // login() relies on the ANDROID_ID setting as the install id; the first test shows that
        // changing it yields a different user.
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, installId);
        final List<String> ids = new ArrayList<String>();
        PuzzleCloud.loginByInstallId(new PuzzleCloud.UserCallback() {
            @Override
            public void onSuccess(String userId) {
                ids.add(userId);
            }

            @Override
            public void onFailure() {
                ids.add(null);
            }
        });
        // Gives null when login fails, because onFailure adds null.
        waitFor(ids);
        return ids.get(0);
    }

    private PuzzleCloud.ArtworkInfo fetch(String artworkId) {
        final List<PuzzleCloud.ArtworkInfo> infos = new ArrayList<PuzzleCloud.ArtworkInfo>();
        PuzzleCloud.fetchArtwork(artworkId, new PuzzleCloud.ArtworkCallback() {
            @Override
            public void onSuccess(PuzzleCloud.ArtworkInfo artworkInfo) {
                infos.add(artworkInfo);
            }

            @Override
            public void onFailure() {
                infos.add(null);
            }
        });
        waitFor(infos);
        // Fails the test here if the artwork could not be read.
        assertNotNull(infos.get(0));
        return infos.get(0);
    }

    private static Bitmap bitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static AVGeoPoint geoPoint(double latitude, double longitude) {
        AVGeoPoint point = new AVGeoPoint();
        point.setLatitude(latitude);
        point.setLongitude(longitude);
        return point;
    }

    private static Bitmap decode(String url) {
        // Stored URLs are read as local file paths, so a URL that is not a file URI decodes to
        // null.
        return BitmapFactory.decodeFile(Uri.parse(url).getPath());
    }

    private static void waitFor(List<?> results) {
        int size = results.size();
        long end = System.currentTimeMillis() + 5000;
        // Stops once the list has grown past its size at entry, so the same list can be waited on
        // several times in a row.
        while (results.size() == size && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Yielding lets background SDK threads run between looper idles.
            Thread.yield();
        }
        assertFalse("no callback", results.size() == size);
    }

    private static void waitFor(Upload upload) {
        long end = System.currentTimeMillis() + 5000;
        // Only onSaved or onFailure ends an upload; progress calls do not stop the wait.
        while (upload.artworkId == null && !upload.failed && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no callback", upload.artworkId != null || upload.failed);
    }

    /**
     * Records every upload callback. artworkId stays null unless onSaved runs, which is what the
     * failure checks rely on.
     */
    private static class Upload implements PuzzleCloud.UploadCallback {
        final List<Integer> progress = new ArrayList<Integer>();
        String artworkId;
        String url;
        String previewUrl;
        boolean failed;

        @Override
        public void onProgress(int value) {
            progress.add(value);
        }

        @Override
        public void onSaved(String artworkId, String url, String previewUrl) {
            this.artworkId = artworkId;
            this.url = url;
            this.previewUrl = previewUrl;
        }

        @Override
        public void onFailure() {
            failed = true;
        }
    }
}
