/*
 * Exercises the splice ratio menu, the recommend menu, FillTextView and FrameTextView inside a
 * plain Robolectric activity. setUp must initialise AppEnvironment and RtlUtils before any of
 * these views is built. Each view is attached to a fresh FrameLayout. idle lets the main looper
 * run posted work and short animations before views are read.
 */
package us.renbenix.april.module.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.SpliceRatioType;
import us.renbenix.april.module.splicing.data.SpliceRecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAndSpliceMenusTest {
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        // setup drives the activity to resumed, so content views attached later get measured and
        // laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppEnvironment.getInstance().init(activity.getApplication());
        RtlUtils.init(activity);
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * 300 ms of looper time covers the menus' show and hide transitions, as well as posted layout
     * passes.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void spliceRatioMenuHandsOnTheTappedRatio() {
        SpliceTextMenuLayout menu = new SpliceTextMenuLayout(activity);
        final List<SpliceRatioType> picked = new ArrayList<>();
        menu.setOnRatioChangeListener(new SpliceTextMenuLayout.RatioChangeListener() {
            @Override
            public void onRatioChanged(SpliceRatioType ratioType) {
                picked.add(ratioType);
            }
        });
        menu.show(container);
        idle();

        ViewGroup root = menu.findViewById(R.id.root);
        // The tapped order is ratio child 2, then child 0. The listener is expected to receive
        // Ratio_4_3 first, then Orig.
        root.getChildAt(2).performClick();
        root.getChildAt(0).performClick();

        assertEquals("[Ratio_4_3, Orig]", picked.toString());
        menu.hide();
        idle();
        // Hiding removes the menu from the container once the looper has run.
        assertNull(menu.getParent());
    }

    @Test
    public void recommendMenuListsTheEffectThenTheRecommendsAndSelectsTheTappedOne() {
        RecommendMenuLayout menu = new RecommendMenuLayout(activity);
        SpliceRecommend[] recommends = {new SpliceRecommend(), new SpliceRecommend()};
        final List<Object> tags = new ArrayList<>();
        menu.setRecommendArray(recommends, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tags.add(v.getTag(R.id.recommend));
            }
        });
        menu.show(container);
        idle();
        RecyclerView list = menu.findViewById(R.id.recycler_view);
        // The list has one extra leading entry for the effect, ahead of the two recommends: 1 + 2
        // = 3.
        assertEquals(3, list.getAdapter().getItemCount());

        // Adapter position 2 is the second recommend, since position 0 is the effect entry.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        assertSame(recommends[1], tags.get(0));
        // The effect entry carries no recommend tag, so its click hands on null.
        assertNull(tags.get(1));
        assertTrue(menu.getRecommendRecyclerViewAdapter().isSelected(0));
        assertFalse(menu.getRecommendRecyclerViewAdapter().isSelected(2));
        // Tapping position 0 moves the selection there, so position 2 is deselected both in the
        // adapter and on its view.
        assertFalse(list.findViewHolderForAdapterPosition(2).itemView.isSelected());
    }

    @Test
    public void fillTextWrapsBeforeTheRowGetsTooWideAndStretchesEachRow() {
        FillTextView text = new FillTextView(activity);
        Paint paint = new Paint();
        paint.setTextSize(40);
        // The width fits two W glyphs plus one pixel, so a third W on the same row would overflow
        // it.
        int width = (int) Math.ceil(paint.measureText("WW")) + 1;
        text.setFontWidth(width);
        text.setContent("WWWWW\nW");
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.bottom - metrics.top;

        assertEquals(width, text.getFontWidth());
        // "WWWWW" wraps into rows of 2, 2 and 1, and "W" after the newline adds a fourth row. The
        // height is therefore four font line heights.
        assertEquals((int) (4 * lineHeight), text.getFontHeight());
        // The bitmap is 20 pixels wider than the view, so any ink drawn past the view's width
        // would be caught.
        Bitmap bitmap = Bitmap.createBitmap(width + 20, text.getFontHeight(), Bitmap.Config.ARGB_8888);
        text.layout(0, 0, width, text.getFontHeight());
        text.draw(new Canvas(bitmap));
        int inkEnd = rightmostInk(bitmap, 0, (int) lineHeight);
        // Stretching is checked on the first row only. Its last ink must land inside the width and
        // within 4 pixels of it.
        assertTrue(inkEnd + " of " + width, inkEnd < width && inkEnd >= width - 4);
    }

    /**
     * Scans the columns from right to left and returns the first x with any non-transparent pixel
     * between top (inclusive) and bottom (exclusive). It returns -1 if the band is blank.
     */
    private static int rightmostInk(Bitmap bitmap, int top, int bottom) {
        for (int x = bitmap.getWidth() - 1; x >= 0; x--) {
            for (int y = top; y < bottom; y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    public void frameTextAddsItsPaddingOnceAroundTheText() {
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.poster_text_padding);
        FrameTextView frame = new FrameTextView(activity);
        // Plain text is used here, so the size check covers the frame's padding rather than
        // fill-text layout.
        frame.setUseFillText(false);
        frame.setText("Hello");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100);
        params.leftMargin = 30;
        frame.setLayoutParams(params);
        container.addView(frame, params);
        idle();

        // The padding is added once in total on each axis, not once per side: 200 + padding wide
        // and 100 + padding high.
        assertEquals(200 + padding, frame.getWidth());
        assertEquals(100 + padding, frame.getHeight());
        assertEquals(200, frame.getTextView().getWidth());
        assertEquals("Hello", frame.getText().toString());
        // The frame is shifted left by half the padding, so the text itself stays at the 30 pixel
        // margin.
        assertEquals(30 - padding / 2, frame.getLeft());
    }
}
