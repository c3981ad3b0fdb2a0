/*
 * Robolectric tests for the app's custom widgets: the adsorbing scroll views, AutoProgressBar,
 * ClipArcLayout, LineSeekBar and PagerLayout. Native graphics mode makes draw calls produce real
 * pixels, so the clip and seek-bar tests can read colours from a bitmap. The scroll and seek tests
 * feed taps and touch events, then advance the looper so that animations end before positions are
 * checked.
 */
package us.renbenix.april.appbase.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.renbenix.april.R;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(app);
        RtlUtils.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View view, int width, int height) {
        // A fixed content size gives each test known pixel dimensions, and the idle completes
        // layout before the test acts.
        activity.setContentView(view, new ViewGroup.LayoutParams(width, height));
        ShadowLooper.idleMainLooper();
    }

    private static void settle(View scrollView) {
        // Thirty rounds of 20 ms, 600 ms in all, each followed by computeScroll. computeScroll
        // advances the scroller, since nothing draws the view to do it.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            scrollView.computeScroll();
        }
    }

    private static MotionEvent event(int action, float x, long downTime, long time) {
        // y is fixed at 10 and the meta state at 0; only the action, x and the times vary.
        return MotionEvent.obtain(downTime, time, action, x, 10, 0);
    }

    private LinearLayout row(int count, int itemWidth) {
        LinearLayout row = new LinearLayout(activity);
        for (int i = 0; i < count; i++) {
            TextView item = new TextView(activity);
            item.setText("item " + i);
            // Each item is itemWidth wide and 100 high, so item i starts at i * itemWidth.
            row.addView(item, new LinearLayout.LayoutParams(itemWidth, 100));
        }
        return row;
    }

    @Test
    public void adsorbHorizontalScrollCentresTheClickedItem() {
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        AdsorbHorizontalScrollView scrollView = new AdsorbHorizontalScrollView(activity, attrs);
        LinearLayout row = row(10, 100);
        scrollView.addView(row);
        List<View> clicked = new ArrayList<>();
        scrollView.setOnAdsorbClickListener(clicked::add);
        show(scrollView, 300, 100);

        row.getChildAt(4).performClick();
        settle(scrollView);

        assertSame(row.getChildAt(4), clicked.get(0));
        // Item 4 spans 400 to 500. Its centre, 450, minus half the 300 px view gives scrollX 300,
        // which centres the item.
        assertEquals(4 * 100 + 50 - 150, scrollView.getScrollX());
    }

    @Test
    public void adsorbHorizontalScrollCentresAnItemThatIsHalfClipped() {
        AdsorbHorizontalScrollView scrollView = new AdsorbHorizontalScrollView(activity, null);
        LinearLayout row = row(10, 100);
        scrollView.addView(row);
        show(scrollView, 250, 100);

        // Item 2 spans 200 to 300, so in a 250 px view half of it lies past the right edge.
        row.getChildAt(2).performClick();
        settle(scrollView);

        // The item's centre, 250, minus half the width, 125, gives scrollX 125.
        assertEquals(2 * 100 + 50 - 125, scrollView.getScrollX());
    }

    @Test
    public void adsorbVerticalScrollReportsTheClickWhenIdle() {
        AdsorbScrollView scrollView = new AdsorbScrollView(activity, null);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 10; i++) {
            column.addView(new TextView(activity), new LinearLayout.LayoutParams(100, 100));
        }
        scrollView.addView(column);
        List<View> clicked = new ArrayList<>();
        scrollView.setOnAdsorbClickListener(clicked::add);
        show(scrollView, 100, 300);

        column.getChildAt(5).performClick();
        settle(scrollView);

        assertSame(column.getChildAt(5), clicked.get(0));
        // Item 5's centre, 550, minus half the 300 px height gives scrollY 400.
        assertEquals(5 * 100 + 50 - 150, scrollView.getScrollY());
    }

    @Test
    public void autoProgressRunsToMaxOnFinish() {
        AutoProgressBar bar = new AutoProgressBar(activity, Robolectric.buildAttributeSet()
                .setStyleAttribute("@android:style/Widget.ProgressBar.Horizontal").build());
        boolean[] completed = new boolean[1];
        bar.setOnProgressListener(() -> completed[0] = true);
        show(bar, 300, 20);

        bar.restart();
        assertTrue(bar.isRunning());

        bar.finish();
        // After finish and an idled second, progress equals getMax, the listener has fired and the
        // bar no longer reports running.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(bar.getMax(), bar.getProgress());
        assertTrue(completed[0]);
        assertFalse(bar.isRunning());
    }

    @Test
    public void clipArcLayoutClipsItsCorners() {
        // Sets a 20 px radius for every corner.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.allRadius, "20px").build();
        ClipArcLayout layout = new ClipArcLayout(activity, attrs);
        View content = new View(activity);
        content.setBackgroundColor(Color.RED);
        layout.addView(content, new ViewGroup.LayoutParams(-1, -1));
        show(layout, 100, 100);

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));

        // Pixel (0,0) lies outside the 20 px corner arc, so nothing is drawn there and its alpha
        // stays 0. The centre shows the red child.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
    }

    private LineSeekBar seekBar() {
        // A range of 10 to 110 starting at 60, a 300 ms tap scroll and explicit drawables, in a
        // widget 300 px wide and 60 px high.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.min, "10")
                .addAttribute(R.attr.max, "110")
                .addAttribute(R.attr.progress, "60")
                .addAttribute(R.attr.clickScrollTime, "300")
                .addAttribute(R.attr.progressDrawable, "@drawable/seek_bar_progress")
                .addAttribute(R.attr.progressBgDrawable, "@drawable/seek_bar_progress_bg")
                .addAttribute(R.attr.thumbDrawable, "@drawable/seek_bar_thumb")
                .build();
        LineSeekBar bar = new LineSeekBar(activity, attrs);
        show(bar, 300, 60);
        return bar;
    }

    @Test
    public void lineSeekBarFollowsADragWithinItsRange() {
        LineSeekBar bar = seekBar();
        List<Integer> finished = new ArrayList<>();
        bar.setOnSeekChangeListener(new LineSeekBar.SeekChangeAdapter() {
            @Override
            public void onSeekFinished(int progress) {
                finished.add(progress);
            }
        });
        long down = SystemClock.uptimeMillis();

        // A down at x=150 is halfway, consistent with a progress of 60. Dragging to x=0 clamps
        // progress at the minimum 10, which is also what onSeekFinished reports.
        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, down, down));
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, down, down + 10));
        bar.onTouchEvent(event(MotionEvent.ACTION_UP, 0, down, down + 20));

        assertEquals(10, bar.getProgress());
        assertEquals(10, (int) finished.get(0));
    }

    @Test
    public void lineSeekBarTapScrollsTheThumbToThePoint() {
        LineSeekBar bar = seekBar();
        List<Integer> finished = new ArrayList<>();
        bar.setOnSeekChangeListener(new LineSeekBar.SeekChangeAdapter() {
            @Override
            public void onSeekFinished(int progress) {
                finished.add(progress);
            }
        });
        long down = SystemClock.uptimeMillis();

        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, 225, down, down));
        // A tap with no move does not jump; the thumb scrolls toward x=225 over clickScrollTime.
        bar.onTouchEvent(event(MotionEvent.ACTION_UP, 225, down, down + 20));
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888));
        // Ten 50 ms idles, 500 ms in all and longer than the 300 ms scroll. Each idle is followed
        // by a draw that lets the bar advance.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            bar.draw(canvas);
        }

        // 225 of 300 px is three quarters of the 100-wide range, so progress ends at 10 + 75 = 85.
        // The last finished report carries the same value.
        assertEquals(85, bar.getProgress());
        assertEquals(85, (int) finished.get(finished.size() - 1));
    }

    @Test
    public void lineSeekBarFillStartsAtTheMinimum() {
        LineSeekBar bar = seekBar();
        // 30 is 20 above the minimum, a fifth of the range, so the fill covers about the first 60
        // px of the 300 px bar.
        bar.setProgress(30);
        Bitmap bitmap = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));

        // x=30 lies inside that fill, and x=75 lies past it on the track.
        assertEquals(activity.getResources().getColor(R.color.seek_bar_progress), bitmap.getPixel(30, 30));
        assertEquals(activity.getResources().getColor(R.color.seek_bar_track), bitmap.getPixel(75, 30));
    }

    @Test
    public void lineSeekBarWithoutDrawableAttributesDrawsTheDefaults() {
        // Built without attributes, the bar still draws its default track colour, checked at
        // x=250.
        LineSeekBar bar = new LineSeekBar(activity);
        show(bar, 300, 60);
        Bitmap bitmap = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));

        assertEquals(activity.getResources().getColor(R.color.seek_bar_track), bitmap.getPixel(250, 30));
    }

    @Test
    public void pagerLayoutTurnsItsChildrenIntoPages() {
        PagerLayout pager = new PagerLayout(activity, null);
        for (int i = 0; i < 4; i++) {
            TextView page = new TextView(activity);
            page.setText("page " + i);
            // The children added here become the pager's pages.
            pager.addView(page);
        }
        FrameLayout root = new FrameLayout(activity);
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        show(root, 400, 400);

        pager.setCurrentItem(3);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(3, pager.getCurrentItem());

        // Detaching and reattaching the pager must leave it working, so it can still move back to
        // page 0.
        root.removeView(pager);
        root.addView(pager);
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());
        // After the reattach and the move, exactly one child view must be attached.
        assertEquals(1, pager.getChildCount());
    }

    @Test
    @Config(qualifiers = "ar-ldrtl")
    public void pagerLayoutReportsLogicalPagesInRtl() {
        PagerLayout pager = new PagerLayout(activity, null);
        for (int i = 0; i < 3; i++) {
            pager.addView(new TextView(activity));
        }
        List<Integer> selected = new ArrayList<>();
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        show(pager, 400, 400);

        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // In RTL the listener receives 0 and then 2, the logical indices, rather than mirrored
        // positions.
        assertEquals(Arrays.asList(0, 2), selected);
    }
}
