/*
 * Checks watermark geometry and copying, and how a text mark splits its string into drawn
 * characters. Plain marks come from mark(), which sets only the layout size, and are then moved,
 * turned and scaled through their own methods. The text test swaps in a Canvas that records every
 * drawText range instead of painting.
 */
package us.renbenix.april.module.edit.b;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.resource.font.PGFontAPI;
import us.renbenix.resource.store.PgStoreSdkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WatermarkTest {

    /**
     * Only the layout size is set; every other value is whatever a new Watermark starts with.
     */
    private static Watermark mark(float width, float height) {
        Watermark mark = new Watermark();
        mark.layoutWidth = width;
        mark.layoutHeight = height;
        return mark;
    }

    @Test
    public void moveTurnAndZoomKeepTheCentreAsPivot() {
        Watermark mark = mark(100, 40);
        mark.translate(200, 300);
        mark.rotate(90);
        mark.scale(2);

        // The reported position is the centre: 200 + 100/2 = 250 and 300 + 40/2 = 320. Turning and
        // zooming about that centre leave it in place.
        assertEquals(250, mark.getTranslateX(), 0.01);
        assertEquals(320, mark.getTranslateY(), 0.01);
        assertEquals(90, mark.getAngle(), 0.01);
        assertEquals(2, mark.getZoom(), 0.001);
        // Turned 90 degrees and doubled, the 100 by 40 box spans 80 wide and 200 tall about (250,
        // 320). So x runs 210 to 290 and y runs 220 to 420: (250, 400) is inside and (350, 320) is
        // not.
        assertTrue(mark.contains(250, 400));
        assertFalse(mark.contains(350, 320));
    }

    @Test
    public void anchoredRelayoutKeepsTheAnchorInPlace() {
        Watermark mark = mark(100, 40);
        mark.translate(10, 10);
        // The left anchor is read before the width triples to 300. alignToAnchor must then shift
        // the mark so that the same anchor returns to the stored coordinates.
        float[] left = mark.getAnchor("LEFT");
        mark.layoutWidth = 300;
        mark.alignToAnchor("LEFT", left);

        float[] after = mark.getAnchor("LEFT");
        assertEquals(left[0], after[0], 0.01);
        assertEquals(left[1], after[1], 0.01);
    }

    @Test
    public void listCopyHoldsIndependentMarks() {
        WatermarkList list = new WatermarkList();
        LinkedList<Watermark> marks = new LinkedList<>();
        marks.add(mark(50, 50));
        list.setMarks(marks);

        WatermarkList copy = list.copy();
        copy.getMarks().get(0).translate(30, 0);

        assertEquals(1, copy.getCount());
        assertNotSame(marks.get(0), copy.getMarks().get(0));
        // The original still sits at half its 50 width, 25, and only the copy moved by 30 to 55.
        // So copy() made new marks rather than sharing them.
        assertEquals(25, marks.get(0).getTranslateX(), 0.01);
        assertEquals(55, copy.getMarks().get(0).getTranslateX(), 0.01);
    }

    @Test
    public void anEmojiIsOneCharacterInARowAndInAColumn() {
        Application app = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(app);
        PgStoreSdkApi.getInstance().init(app);
        PGFontAPI.getInstance().init(app);
        final List<String> drawn = new ArrayList<>();
        // Records each drawn range as a substring instead of painting, so the assertions see how
        // the text was cut.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                drawn.add(text.substring(start, end));
            }
        };
        TextWatermark mark = new TextWatermark();
        // The second character is a surrogate pair: two chars that make one code point.
        mark.setText("a\uD83D\uDE00");
        mark.draw(canvas);
        mark.setLayoutMode(1);
        mark.draw(canvas);
        TextWatermark letters = new TextWatermark();
        letters.setText("ab");
        letters.setLayoutMode(1);

        // Both draws, before and after setLayoutMode(1), must hand the pair over as one piece,
        // never one surrogate at a time.
        assertEquals(Arrays.asList("a", "\uD83D\uDE00", "a", "\uD83D\uDE00"), drawn);
        // In layout mode 1 the letter-plus-pair text must be exactly as tall as a two-letter text,
        // so the pair counts as one character in height as well.
        assertEquals(letters.getHeight(), mark.getHeight(), 0.01);
    }
}
