/*
 * Builds the bottom menus inside a plain Robolectric activity and checks what each lists and hands
 * to its listener. recorder appends every clicked view to clicked in order, so assertions read
 * clicks by index. setUp prepares the app environment and the store SDK, and clears cached poster
 * resources before each test. Poster and metro tests then install resources themselves before
 * building their menus. idle runs the main looper long enough for adapters and transitions to
 * settle.
 */
package us.renbenix.april.module.view.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.module.R;
import us.renbenix.april.module.splicing.data.Water;
import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.metro.PGMetroAPI;
import us.renbenix.resource.metro.db.installer.PGMetroResItemInstaller;
import us.renbenix.resource.metro.model.PGMetroResItem;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.poster.model.PGPosterData;
import us.renbenix.resource.store.PgStoreSdkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BottomMenusTest {
    private Activity activity;
    private FrameLayout container;
    /**
     * This is shared by the recorder and cleared only when the test class is instantiated again
     * for the next test.
     */
    private final List<View> clicked = new ArrayList<>();
    private final View.OnClickListener recorder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clicked.add(v);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplication();
        AppEnvironment.getInstance().init(app);
        RtlUtils.init(app);
        PgStoreSdkApi.getInstance().init(app);
        // Clearing the cached poster resources means each test starts without posters installed by
        // an earlier one.
        PgStoreSdkApi.getInstance().clearCacheRes(PGPosterAPI.POSTER_TYPE);
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * helper expects the list to have settled.
     */
    private static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void spliceWaterMenuStartsWithTheEmptyEntryAndHandsOnTheTappedWater() {
        SpliceTextMenuLayout menu = new SpliceTextMenuLayout(activity);
        Water water = new Water();
        // One water gives two entries, because the empty entry comes first.
        menu.setSpliceWaterList(Arrays.asList(water), recorder);
        menu.show(container);
        idle();
        RecyclerView list = menu.findViewById(R.id.recycler_view);

        item(list, 1).performClick();
        item(list, 0).performClick();

        assertEquals(2, list.getAdapter().getItemCount());
        assertSame(water, clicked.get(0).getTag(R.id.water));
        // The empty entry at position 0 hands on a view with no water tag.
        assertNull(clicked.get(1).getTag(R.id.water));
    }

    @Test
    public void posterMenuShowsTheCategoryOfTheTappedTabAndHandsOnTheTappedTemplate() {
        PGPosterAPI.getInstance().init(activity.getApplication());
        // Installing the built-in poster resources gives the menu real categories and templates to
        // show.
        PGPosterAPI.getInstance().installInnerRes();
        PosterMenuLayout menu = new PosterMenuLayout(activity);
        menu.setPGProductCategoryList(PGPosterAPI.getInstance().getAllCategory());
        menu.setMenus(new String[]{"Recommend", "Love", "Travel"});
        menu.setMaxCount(4);
        menu.setOnItemClickListener(recorder);
        menu.show(container);
        // Selecting menu 1 is expected to hand the listener a template by itself: clicked.get(0)
        // is a poster_002 entry before any tap.
        menu.selectMenu(1);
        idle();
        RecyclerView list = menu.findViewById(R.id.recycler_view);
        assertEquals("poster_002", ((PGPosterData) clicked.get(0).getTag()).guid.substring(0, 10));

        PosterLinearLayout tabs = menu.findViewById(R.id.poster_menu_layout);
        // A tap on tab child 2 is expected to leave the poster menu index at 1.
        tabs.getChildAt(2).performClick();
        idle();
        item(list, 1).performClick();
        idle();

        assertEquals(1, menu.getPosterMenuIndex());
        // The shown category lists two entries. Position 1 is a template, and position 0 is the
        // entry that hands on no tag.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("poster_003", ((PGPosterData) clicked.get(1).getTag()).guid.substring(0, 10));
        assertTrue(item(list, 1).isSelected());
        item(list, 0).performClick();
        assertNull(clicked.get(2).getTag());
    }

    @Test
    public void anInstalledPosterWithoutItsDataShowsAsToDownload() {
        PGPosterAPI.getInstance().init(activity.getApplication());
        PGPosterAPI.getInstance().installInnerRes();
        PGProductItem lost = new PGProductItem();
        lost.pid = "p_001";
        lost.itemGuid = "poster_lost";
        // The item is marked as installed, with state 2, but its guid has no poster data. The menu
        // is expected to offer it for download instead.
        lost.installState = 2;
        PGProductCategory group = new PGProductCategory();
        group.pid = "g_recommend";
        group.productItemList = Arrays.asList(lost);
        PGProductCategory category = new PGProductCategory();
        category.productCategoryList = Arrays.asList(group);
        PosterMenuLayout menu = new PosterMenuLayout(activity);
        menu.setPGProductCategoryList(Arrays.asList(category));
        menu.setMenus(new String[]{"Recommend"});
        menu.setMaxCount(2);
        menu.show(container);
        // Selecting a category by index fills the list directly from the hand-built category list.
        menu.selectCategory(0);
        idle();

        View shown = item((RecyclerView) menu.findViewById(R.id.recycler_view), 1);
        assertSame(lost, shown.getTag());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.download).getVisibility());
    }

    /**
     * Builds a metro style whose name and icon come from its guid. The background is a hex colour
     * string.
     */
    private static PGMetroResItem metro(String guid, String background) {
        PGMetroResItem item = new PGMetroResItem();
        item.guid = guid;
        item.name = guid;
        item.icon = guid + ".png";
        item.background = background;
        return item;
    }

    @Test
    public void textMenuListsMetroStylesWatermarksAndForwardsTheTextTab() {
        PGMetroAPI.getInstance().init(activity.getApplication());
        new PGMetroResItemInstaller(activity).install(metro("metro_1", "FF8800"));
        new PGMetroResItemInstaller(activity).install(metro("metro_2", "3366CC"));
        TextMenuLayout menu = new TextMenuLayout(activity);
        menu.setOnMetroClickListener(recorder);
        menu.setOnTextClickListener(recorder);
        final List<Object> marks = new ArrayList<>();
        menu.setOnWaterMarkClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                marks.add(view.getTag());
            }
        });
        // The text menu is added straight to the container rather than through show, so its tabs
        // are clicked directly.
        container.addView(menu);

        menu.findViewById(R.id.metro).performClick();
        idle();
        RecyclerView metros = menu.findViewById(R.id.recycler_view);
        item(metros, 2).performClick();
        item(metros, 0).performClick();
        // There are three entries: the leading empty one and the two installed styles.
        assertEquals(3, metros.getAdapter().getItemCount());
        assertEquals("metro_2", ((PGMetroResItem) clicked.get(0).getTag()).guid);
        assertEquals("metro_2", ((TextView) item(metros, 2).findViewById(R.id.text)).getText().toString());
        assertNull(clicked.get(1).getTag());

        menu.findViewById(R.id.watermark).performClick();
        idle();
        ViewPager pager = menu.findViewById(R.id.view_pager);
        // The watermark pager is expected to have four pages. Opening it hides the metro list.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, metros.getVisibility());
        GridView page = (GridView) pager.getChildAt(0);
        // A grid row is clicked as the adapter view would click it, so the listener receives the
        // cell's tag, which is an asset path.
        page.performItemClick(page.getChildAt(1), 1, 0);
        assertEquals("[/assets/watermark/A2.svg]", marks.toString());

        // The text tab is looked up under the bottom bar only, because list items also use
        // R.id.text for their labels.
        View textTab = menu.findViewById(R.id.menu_bottom).findViewById(R.id.text);
        textTab.performClick();
        assertSame(textTab, clicked.get(2));
        assertTrue(textTab.isSelected());
    }
}
