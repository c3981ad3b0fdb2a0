/*
 * Opens a poster from the launcher with two picked photos and checks what the editor table shows
 * of the poster's data. Both photos must be in the cache and in the collage data, item 2 must be a
 * text item, and the table must hold three item views. The text watermark's text must follow the
 * keyboard and be carried into the watermarks collected for saving. The server address property is
 * set for the test only and cleared in tearDown, so other tests see the default.
 */
package us.renbenix.april.module.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import localserver.Servers;
import us.renbenix.april.AprilApplication;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.edit.b.TextWatermark;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.data.item.TextItemData;
import us.renbenix.april.module.jigsaw.data.item.WatermarkTextItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.util.UserRun;
import us.renbenix.common.network.ServerAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The texts a collage's data holds, shown on the table as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AprilApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTextsTest {
    private final UserRun run = new UserRun();

    @After
    public void tearDown() throws InterruptedException {
        run.end();
        System.clearProperty(ServerAddress.PROPERTY);
    }

    /**
     * Dispatches straight to the given view, so the coordinates are in that view's own space.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Searches depth-first. It returns the view itself if it is an EditText, otherwise the first
     * match among its children in order. Leaf views that are not EditTexts, and groups with no
     * match, give null.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPosterShowsBothPhotosAndItsTextsAndItsEditableTextTakesTheKeyboard() throws Exception {
        // Set before the launcher starts; tearDown clears it.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:1");
        run.photo("red", Color.RED, 40, 30);
        // The two photos differ in colour and orientation: 40 by 30 against 30 by 40.
        run.photo("blue", Color.BLUE, 30, 40);
        Activity poster = run.tapEntry(run.launch(new Intent(Intent.ACTION_MAIN)), "Poster");
        RecyclerView banner = (RecyclerView) ((ViewGroup) UserRun.top(poster).findViewById(R.id.poster_pager)).getChildAt(0);
        // Waits until the banner has bound position 1, then clicks that banner's head to open the
        // poster.
        Servers.idleUntil(() -> banner.findViewHolderForAdapterPosition(1) != null);
        banner.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.category_banner_head).performClick();
        UserRun.pickAndGoNext(UserRun.top(poster), 2);

        // The editor appears only after the photos are picked, so the test waits for its table
        // before reading it.
        Servers.idleUntil(() -> UserRun.top(poster).findViewById(R.id.free_edit_table) != null);
        View editor = UserRun.top(poster);
        JigsawTouchTableView table = ((JigsawEditTableView) editor.findViewById(R.id.free_edit_table)).getJigsawTouchTableView();
        assertEquals(2, ImageCache.getInstance().getUris().size());
        // The photo uris collected from the collage data must equal the cache's uris.
        assertEquals(ImageCache.getInstance().getUris(), JigsawFactory.collectPhotoUris(table.getJigsawData()));
        assertTrue(table.getJigsawData().getJigsawItemDataList().get(2) instanceof TextItemData);
        // Item 2 is a text item whose content is "April", and the table shows three item views in
        // all.
        assertEquals("April", ((TextItemData) table.getJigsawData().getJigsawItemDataList().get(2)).getContent());
        assertEquals(3, table.getJigsawItemViewList().size());

        TextWatermark mark = (TextWatermark) table.getWaterMarkView().getWaterMark().getMarks().get(0);
        assertEquals("Your words", mark.getText());
        // The mark is tapped twice at its translate point, after which the keyboard must be
        // visible.
        for (int tap = 0; tap < 2; tap++) {
            touch(table.getWaterMarkView(), MotionEvent.ACTION_DOWN, mark.getTranslateX(), mark.getTranslateY());
            touch(table.getWaterMarkView(), MotionEvent.ACTION_UP, mark.getTranslateX(), mark.getTranslateY());
        }
        View keyboard = editor.findViewById(R.id.keyboard_fck);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        findEditText(keyboard).setText("Hello");
        // Text typed in the keyboard's EditText reaches the watermark immediately.
        assertEquals("Hello", mark.getText());
        // Collecting watermarks for the table's size with 100, 100 gives a first entry that
        // carries the typed text, so the edit reaches the saved data and not only the view.
        WatermarkTextItemData saved = (WatermarkTextItemData) JigsawDataTools.collectWatermarks(table,
                table.getTableViewWidth(), table.getTableViewHeight(), 100, 100).get(0);
        assertEquals("Hello", saved.getText());
    }
}
