/*
 * Runs the puzzle together feature from the launcher. The test grants location, seeds two photos,
 * starts a template, picks a photo, shares the collage, then joins the saved share. Shared state
 * links the steps: ImageCache holds the picks, PuzzleTogetherDBHelper keeps one row per upload,
 * PuzzleCloud serves the uploaded artwork back, and LocationProvider supplies the place used in
 * text items. The share image is checked pixel by pixel against BitmapComposer's output for the
 * expected link, and the joined collage's text items are checked for the place names and the
 * distance.
 */
package us.renbenix.april.module;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.Servers;
import us.renbenix.april.AprilApplication;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.core.LocationProvider;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.TextItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.puzzletogether.PuzzleCloud;
import us.renbenix.april.module.puzzletogether.db.PuzzleTogetherActivityBean;
import us.renbenix.april.module.puzzletogether.db.PuzzleTogetherDBHelper;
import us.renbenix.april.module.util.BitmapComposer;
import us.renbenix.april.module.util.UserRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Puzzle together from the launcher: a template filled with picked photos and shared, then joined.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AprilApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleTogetherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UserRun run = new UserRun();

    @After
    public void tearDown() throws InterruptedException {
        run.end();
    }

    /** Taps photos of the picker in turn, waits until one is picked and goes on to the editor. */
    private static JigsawData pickAndEdit(Activity heping, int... positions) throws Exception {
        // Expects exactly two thumbnails. Tapping several positions under a limit of one leaves a
        // single cached URI, which is what the wait checks before Next is pressed.
        View picker = UserRun.top(heping);
        RecyclerView grid = picker.findViewById(R.id.gallery_grid);
        Servers.idleUntil(() -> grid.getChildCount() == 2);
        for (int position : positions) {
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        Servers.idleUntil(() -> ImageCache.getInstance().getUris().size() == 1);
        ((ViewGroup) picker.findViewById(R.id.poster_indicator)).getChildAt(1).performClick();
        // The editor appears asynchronously, and a height above zero shows it has been laid out
        // before its data is read.
        Servers.idleUntil(() -> UserRun.top(heping).findViewById(R.id.free_edit_table) != null
                && UserRun.top(heping).findViewById(R.id.free_edit_table).getHeight() > 0);
        JigsawData data = ((JigsawEditTableView) UserRun.top(heping).findViewById(R.id.free_edit_table))
                .getJigsawTouchTableView().getJigsawData();
        // The collage must hold exactly the cached URI, so its data reflects the pick.
        assertEquals(ImageCache.getInstance().getUris(), JigsawFactory.collectPhotoUris(data));
        return data;
    }

    @Test
    public void aTemplateSharedWithPickedPhotosIsJoinedWithBothPlacesAndTheDistance() throws Exception {
        // Permission and a fake current place let LocationProvider resolve a location, and the
        // wait below blocks until it has one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Places.setCurrentPlace("1600 Amphitheatre Pkwy, Mountain View, CA 94043, USA", new LatLng(37.422, -122.084));
        run.photo("red", Color.RED, 40, 30);
        run.photo("green", Color.GREEN, 40, 30);
        Activity heping = run.tapEntry(run.launch(new Intent(Intent.ACTION_MAIN)), "Puzzle together");
        Servers.idleUntil(() -> LocationProvider.getInstance().getLocation() != null);
        View list = UserRun.top(heping);
        // Join stays hidden while no share has been saved.
        assertEquals(View.GONE, list.findViewById(R.id.join).getVisibility());

        RecyclerView templates = list.findViewById(R.id.heping_template_recycler_view);
        // Using the first template opens its detail screen, and the detail's use button opens the
        // picker.
        templates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.left_use).performClick();
        UserRun.top(heping).findViewById(R.id.puzzle_detail_use).performClick();
        assertEquals("p1", pickAndEdit(heping, 0, 1).getName());
        Uri first = ImageCache.getInstance().getUris().get(0);
        // The second tap is refused with the limit of one, formatted through the gallery_limit
        // string.
        assertEquals(app.getString(R.string.gallery_limit, 1), ShadowToast.getTextOfLatestToast());

        ((Toolbar) UserRun.top(heping).findViewById(R.id.edit_toolbar)).getMenu().performIdentifierAction(R.id.edit_share, 0);
        View site = UserRun.top(heping);
        // The upload counts as done when exactly one row is stored and the progress view is
        // hidden.
        Servers.idleUntil(() -> PuzzleTogetherDBHelper.getInstance().load().size() == 1
                && site.findViewById(R.id.site_progress).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.upload_done), ((TextView) site.findViewById(R.id.site_status)).getText().toString());
        PuzzleTogetherActivityBean row = PuzzleTogetherDBHelper.getInstance().load().get(0);
        // A one-element array lets the anonymous callback hand back its result. onFailure leaves
        // it null, so the wait below does not succeed.
        PuzzleCloud.ArtworkInfo[] info = new PuzzleCloud.ArtworkInfo[1];
        PuzzleCloud.fetchArtwork(row.getObjectId(), new PuzzleCloud.ArtworkCallback() {
            @Override
            public void onSuccess(PuzzleCloud.ArtworkInfo artworkInfo) {
                info[0] = artworkInfo;
            }

            @Override
            public void onFailure() {
            }
        });
        Servers.idleUntil(() -> info[0] != null);
        // The served artwork points at the same image URL the row stores, and both the served file
        // and the local copy decode as bitmaps.
        assertEquals(row.getPuzzlePhotoUrl(), info[0].url);
        assertNotNull(BitmapFactory.decodeFile(Uri.parse(info[0].files[0]).getPath()));
        assertNotNull(BitmapFactory.decodeFile(row.getPath()));
        Bitmap merge = BitmapFactory.decodeFile(Uri.parse(info[0].url).getPath());
        Bitmap shared = BitmapFactory.decodeFile(new File(app.getCacheDir(), "share.jpg").getPath());
        String link = "https://heping.example/1-214/joinus.html?key=" + row.getObjectId();
        // The share image is the merged artwork with a band below it, and bandDifference compares
        // only rows from the artwork's height down. The band rebuilt from the expected link
        // matches, while one extra character differs, so the band depends on the row's object id.
        assertEquals(0, bandDifference(shared, BitmapComposer.createShareBitmap(link, app, merge), merge.getHeight()));
        assertNotEquals(0, bandDifference(shared, BitmapComposer.createShareBitmap(link + "x", app, merge), merge.getHeight()));
        // Every band row is strongly red (red above 128) at both its left and right edge.
        for (int y = merge.getHeight(); y < shared.getHeight(); y++) {
            assertTrue(Color.red(shared.getPixel(0, y)) > 128 && Color.red(shared.getPixel(shared.getWidth() - 1, y)) > 128);
        }

        // Backs out of the site screen and the editor, confirming the discard dialog, until the
        // template list is on top again.
        heping.onBackPressed();
        ShadowLooper.idleMainLooper();
        heping.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_confirm).performClick();
        ShadowLooper.idleMainLooper();
        heping.onBackPressed();
        heping.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Join appears now that one share has been saved.
        assertEquals(View.VISIBLE, list.findViewById(R.id.join).getVisibility());
        list.findViewById(R.id.join).performClick();
        RecyclerView saved = UserRun.top(heping).findViewById(R.id.puzzle_join_list);
        // Waits until the saved list shows its single entry with the people and picture counts.
        Servers.idleUntil(() -> saved.getChildCount() == 1 && "1 people, 1 pictures".equals(
                ((TextView) saved.getChildAt(0).findViewById(R.id.puzzle_join_text)).getText().toString()));
        saved.getChildAt(0).performClick();
        Servers.idleUntil(() -> UserRun.top(heping).findViewById(R.id.gallery_grid) != null);
        JigsawData joined = pickAndEdit(heping, 0, 1);
        // The joined collage's first photo is not the one picked when the puzzle was created.
        assertNotEquals(first, JigsawFactory.collectPhotoUris(joined).get(0));
        List<String> texts = new ArrayList<>();
        for (JigsawData.JigsawItemData item : joined.getJigsawItemDataList()) {
            if (item instanceof TextItemData) {
                texts.add(((TextItemData) item).getContent());
            }
        }
        // The current place's name must appear in exactly two text items. One text reads 1
        // followed by the km string, and the whereareyou placeholder must be gone; the messages
        // print all texts on failure.
        assertEquals(texts.toString(), 2, Collections.frequency(texts, "Mountain View"));
        assertTrue(texts.toString(), texts.contains("1" + app.getString(R.string.km)));
        assertFalse(texts.toString(), texts.contains(app.getString(R.string.whereareyou)));
    }

    /** Pixels of the link band that differ by more than JPEG noise. */
    private static int bandDifference(Bitmap actual, Bitmap expected, int top) {
        // Counts pixels from row top down whose red channels differ by more than 96 of 255, which
        // allows for JPEG noise. expected must be at least as large as actual, or getPixel throws.
        int count = 0;
        for (int y = top; y < actual.getHeight(); y++) {
            for (int x = 0; x < actual.getWidth(); x++) {
                if (Math.abs(Color.red(actual.getPixel(x, y)) - Color.red(expected.getPixel(x, y))) > 96) {
                    count++;
                }
            }
        }
        return count;
    }
}
