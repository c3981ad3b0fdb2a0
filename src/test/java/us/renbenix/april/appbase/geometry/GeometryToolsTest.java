/*
 * Robolectric tests for small app-base helpers: the main-queue idle task, CachePagerAdapter,
 * scroll and menu animations, the RTL utilities, and the view and collection utilities. Each test
 * builds its own views on a fresh Activity. It then idles the main looper so that posted work,
 * layout and animations finish before the assertions.
 */
package us.renbenix.april.appbase.geometry;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import us.renbenix.april.appbase.common.CachePagerAdapter;
import us.renbenix.april.module.util.AnimationHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GeometryToolsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Both singletons are initialised with the application before the activity is built. The
        // RTL test relies on RtlUtils taking the layout direction from this init under its
        // qualifier config.
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        RtlUtils.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void idleTaskRunsWhenTheMainQueueIsIdle() {
        List<String> runs = new ArrayList<>();
        MainQueue.addIdleTask(new MainQueue.IdleTask() {
            @Override
            protected boolean onIdle() {
                runs.add("idle");
                // Returning false, together with the assertion that the list holds exactly one
                // entry, fixes that the task runs once within the idled second.
                return false;
            }
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(Arrays.asList("idle"), runs);
    }

    @Test
    public void cachePagerAdapterMakesEachPageOnce() {
        List<Integer> made = new ArrayList<>();
        CachePagerAdapter adapter = new CachePagerAdapter() {
            @Override
            protected View createView(int position) {
                made.add(position);
                TextView page = new TextView(activity);
                page.setText("page " + position);
                return page;
            }

            @Override
            public int getCount() {
                return 3;
            }
        };
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        adapter.notifyDataSetChanged();
        pager.setAdapter(adapter);
        ShadowLooper.idleMainLooper();

        // With three pages, ViewPager's default offscreen limit of one builds only page 0 and its
        // neighbour, each once. Page 2 is never requested.
        assertEquals(Arrays.asList(0, 1), made);
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void animateScrollMovesToTheTarget() {
        ScrollView view = new ScrollView(activity);
        View content = new View(activity);
        // 1000 px of content in a 200 px view allows scrollY from 0 to 800, so a target of 300 can
        // be reached exactly.
        content.setMinimumHeight(1000);
        view.addView(content);
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
        ShadowLooper.idleMainLooper();

        AnimatorTools.animateScroll(view, 0, 300, 200, null, null);
        // One idled second lets the scroll animation run to its end.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(300, view.getScrollY());
    }

    @Test
    public void menuAnimationsRunFromTheirResources() {
        TextView menu = new TextView(activity);
        activity.setContentView(menu);
        boolean[] ended = new boolean[1];

        AnimationHelper.fadeOut(activity, menu, new android.view.animation.Animation.AnimationListener() {
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            public void onAnimationEnd(android.view.animation.Animation animation) {
                ended[0] = true;
            }

            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });
        // fadeOut installs a view Animation on the menu, and its duration must be 200 ms.
        assertEquals(200, menu.getAnimation().getDuration());
        AnimationHelper.animateScaleAndAlpha(menu, 0.5f, 0.2f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // After the idled second the view has reached scale 0.5 and alpha 0.2.
        assertEquals(0.5f, menu.getScaleX(), 0.001f);
        assertEquals(0.2f, menu.getAlpha(), 0.001f);
    }

    @Test
    public void aMenuOpenedAgainShowsItsLowerView() {
        View[] v = new View[6];
        for (int i = 0; i < v.length; i++) {
            v[i] = new View(activity);
        }
        android.animation.AnimatorListenerAdapter listener = new android.animation.AnimatorListenerAdapter() {
        };

        // Down then up with the same five views must leave v[3] fully opaque again. The same holds
        // for the panel variants, where v[5] is the panel and 100 the extra argument.
        AnimationHelper.animateMenuDown(activity, v[0], v[1], v[2], v[3], v[4], listener);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AnimationHelper.animateMenuUp(activity, v[0], v[1], v[2], v[3], v[4], listener);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, v[3].getAlpha(), 0.001f);

        AnimationHelper.animateMenuDownWithPanel(activity, v[0], v[1], v[2], v[3], v[4], v[5], 100, listener);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AnimationHelper.animateMenuUpWithPanel(activity, v[0], v[1], v[2], v[3], v[4], v[5], 100, listener);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, v[3].getAlpha(), 0.001f);
    }

    @Test
    @Config(qualifiers = "ar-ldrtl")
    public void rtlHelpersFollowTheLayoutDirectionAfterInit() {
        // The ar-ldrtl qualifier makes the init in setUp see a right-to-left layout.
        assertTrue(RtlUtils.isRtlLayout());
        // In RTL, mirrorX negates the offset, so 40 becomes -40.
        assertEquals(-40, RtlUtils.mirrorX(40));
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(10, 10);
        // A start margin written in RTL reads back as 12 through getMarginStart.
        RtlUtils.setMarginStart(params, 12);
        assertEquals(12, RtlUtils.getMarginStart(params));

        Configuration ltr = new Configuration();
        ltr.setLayoutDirection(java.util.Locale.US);
        // A configuration set to Locale.US's direction switches the flag back to left-to-right
        // without a new init.
        RtlUtils.updateLayoutDirection(ltr);
        assertFalse(RtlUtils.isRtlLayout());
    }

    @Test
    public void viewAndCollectionHelpers() {
        FrameLayout root = new FrameLayout(activity);
        FrameLayout middle = new FrameLayout(activity);
        View leaf = new View(activity);
        middle.addView(leaf, new FrameLayout.LayoutParams(50, 40));
        root.addView(middle);
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        // leaf's parent is middle and its grandparent is root, so two steps up returns root.
        assertSame(root, ViewUtils.getAncestor(leaf, 2));
        ViewUtils.setLayoutParamsHeight(leaf, 80);
        // The new height applies only after a layout pass, hence the idle.
        ShadowLooper.idleMainLooper();
        assertEquals(80, leaf.getHeight());
        Rect rect = ViewUtils.getGlobalRect(leaf);
        // The width keeps the 50 px from the leaf's layout params.
        assertEquals(50, rect.width());
        assertNotNull(AppTools.getVersionName(activity));
        assertFalse(AppTools.isAppInstalled(activity, "com.example.missing"));

        List<String> list = new ArrayList<>(Arrays.asList("a", "b", "c"));
        // insertAt(list, 1, "x") shifts b and c right, giving a, x, b, c.
        CollectionTools.insertAt(list, 1, "x");
        assertEquals(Arrays.asList("a", "x", "b", "c"), list);
        assertTrue(CollectionTools.containsAll(list, "a", "c"));
        // The list holds a single "a", and asking for "a" twice gives false.
        assertFalse(CollectionTools.containsAll(list, "a", "a"));
        // A null list and an empty list compare as equal.
        assertTrue(CollectionTools.equalsList(null, new ArrayList<String>()));
    }
}
