/*
 * Drives the poster catalogue screen under Robolectric against a local store server that serves
 * the stub files under stubs/localserver/store. Before each test, setUp starts a server on a free
 * port, points the store address property at it, initialises the app and resource singletons and
 * creates a fresh activity. open() then stacks a recording screen and the catalogue, so whatever
 * the catalogue hands back lands in returned. Helpers page() and row() reach a category's list and
 * a bound row's child view. Each step that posts work is followed by idling the main looper, or by
 * polling with Servers.idleUntil, before anything is asserted.
 */
package us.renbenix.april.module.poster.view;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.PosterStoreServer;
import localserver.Servers;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.appbase.BaseActivity;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.glide.GlideManager;
import us.renbenix.april.appbase.screen.BaseScreen;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.poster.PosterEditData;
import us.renbenix.april.module.poster.adapter.CategoryBannerAdapter;
import us.renbenix.april.module.poster.adapter.PosterCategoryAdapter;
import us.renbenix.april.module.poster.category.CategoryAdItem;
import us.renbenix.april.module.poster.category.CategoryGroup;
import us.renbenix.april.module.view.rtlviewpager.RtlViewPager;
import us.renbenix.common.network.ServerAddress;
import us.renbenix.resource.filter.PGFilterAPI;
import us.renbenix.resource.font.PGFontAPI;
import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.poster.tag.PGPosterTag;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.store.PgStoreSdkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PosterFragmentTest {
    /**
     * Replaced on each startServer call, so after a stop and restart it refers to the new server
     * on its new port.
     */
    private HttpServer server;
    private BaseActivity activity;
    /**
     * Params passed to the recording screen by onParamsChanged, kept in arrival order; the
     * download test reads the first entry as the catalogue's handoff.
     */
    private final List<ScreenParams> returned = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server must run first, so the address property already names its port when the APIs
        // below are initialised.
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(app);
        RtlUtils.init(app);
        GlideManager.getInstance().init(app);
        PGFontAPI.getInstance().init(app);
        PGFilterAPI.getInstance().init(app);
        PGPosterAPI.getInstance().init(app);
        PgStoreSdkApi.getInstance().init(app);
        // Clearing cached poster resources before installing the bundled ones gives every test the
        // same starting set, whatever an earlier test downloaded.
        PgStoreSdkApi.getInstance().clearCacheRes(PGPosterAPI.POSTER_TYPE);
        PGPosterAPI.getInstance().installInnerRes();
        ImageCache.getInstance().clearQuietly();
        // setup() takes the activity through create, start and resume, so its screen host can open
        // screens straight away.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
    }

    @After
    public void tearDown() {
        PgStoreSdkApi.getInstance().clearCacheRes(PGPosterAPI.POSTER_TYPE);
        // Removes the address so a later test cannot be pointed at this stopped server's port;
        // stop(0) shuts down without waiting for open exchanges.
        System.clearProperty(ServerAddress.PROPERTY);
        server.stop(0);
    }

    private void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress then reports for the property.
        server = PosterStoreServer.start(0, new File("stubs/localserver/store"));
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Opens the catalogue above a screen that records what the catalogue hands back. */
    private void open(ScreenParams params) {
        // The blank screen underneath only records the params handed back to it, acting as the
        // screen that opened the catalogue.
        activity.getScreenHost().open(new BaseScreen() {
            @Override
            public View inflateView(LayoutInflater inflater, ViewGroup container, ScreenParams p) {
                return new FrameLayout(activity);
            }

            @Override
            public void onParamsChanged(ScreenParams p) {
                returned.add(p);
            }
        }, null);
        activity.getScreenHost().open(new PosterFragment(), params);
        // Runs the posted work of opening both screens, so tabs, pager and lists are laid out
        // before the test looks at them.
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView page(int position) {
        RtlViewPager pager = (RtlViewPager) activity.findViewById(R.id.poster_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pager children are not kept in page order, so a page is found by its left edge: page
            // 2 of a 1080-pixel-wide pager sits at left 2160.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return (RecyclerView) pager.getChildAt(i);
            }
        }
        // Only pages the pager has already created and laid out can be found; any other position
        // fails here.
        throw new AssertionError("no page " + position);
    }

    private static View row(RecyclerView list, int position, int id) {
        // The row must be bound to a holder, otherwise findViewHolderForAdapterPosition returns
        // null and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void showsCategoryTabsAndTheBannerGroupsFromTheChosenOneAndSwitchesCategory() {
        ScreenParams params = new ScreenParams();
        // Asks the catalogue to bring the banner group at index 2 into view on the first page.
        params.put("key_home_to_recommend", 2);
        open(params);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.poster_indicator);
        assertEquals(3, tabs.getTabCount());
        String[] names = {"Recommend", "Love", "Travel"};
        for (int i = 0; i < 3; i++) {
            // Child 1 of each tab's custom view carries the category name.
            TextView text = (TextView) ((ViewGroup) tabs.getTabAt(i).getCustomView()).getChildAt(1);
            assertEquals(names[i], text.getText().toString());
        }

        // Rows: group 0 (1-3), group 1 (4-7), the ad group (8), group 2 from row 9.
        RecyclerView banner = page(0);
        // A first visible row beyond 3 shows that the list has scrolled past group 0 towards the
        // chosen group.
        assertTrue(((GridLayoutManager) banner.getLayoutManager()).findFirstVisibleItemPosition() > 3);
        assertEquals("Travel posters", ((TextView) row(banner, 9, R.id.category_banner_descript)).getText());
        // Row 12 is a later row of group 2, where the footer shows and the header is hidden.
        View more = row(banner, 12, R.id.category_banner_foot);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(View.GONE, row(banner, 12, R.id.category_banner_head).getVisibility());
        more.performClick();
        ShadowLooper.idleMainLooper();
        // Clicking the footer expands the group, which shows the expanded footer on the group's
        // head row 9.
        assertEquals(View.VISIBLE, row(banner, 9, R.id.category_banner_foot_expand).getVisibility());

        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((RtlViewPager) activity.findViewById(R.id.poster_pager)).getCurrentItem());
        RecyclerView love = page(1);
        assertEquals(2, love.getAdapter().getItemCount());
        // The first Love poster shows no download icon, unlike the undownloaded Travel poster
        // checked in the next test.
        assertEquals(View.INVISIBLE, row(love, 0, R.id.category_download_icon).getVisibility());
    }

    @Test
    public void aTapDownloadsAPosterFromTheStoreAndASecondTapHandsItBack() throws Exception {
        open(null);
        RecyclerView travel = page(2);
        PosterCategoryAdapter adapter = (PosterCategoryAdapter) travel.getAdapter();
        final PGProductItem failing = adapter.getItem(0);
        final PGProductItem poster = adapter.getItem(1);
        assertEquals(View.VISIBLE, row(travel, 1, R.id.category_download_icon).getVisibility());

        // With the server stopped, the first tap's download cannot reach the store, so it must
        // fail and leave the card as it was.
        server.stop(0);
        row(travel, 0, R.id.category_poster_icon).performClick();
        Servers.idleUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // State 0 is the state the card started in; after the successful download below the state
        // becomes 2.
        assertEquals(0, failing.installState);
        assertEquals(View.VISIBLE, row(travel, 0, R.id.category_download_icon).getVisibility());
        assertEquals(View.INVISIBLE, row(travel, 0, R.id.category_download_wait).getVisibility());

        // A restarted server gets a new port and startServer rewrites the property, so the next
        // download goes there.
        startServer();
        row(travel, 1, R.id.category_poster_icon).performClick();
        final View wait = row(travel, 1, R.id.category_download_wait);
        // The wait indicator appears as soon as the tap is handled, before any reply from the
        // server.
        assertEquals(View.VISIBLE, wait.getVisibility());
        Servers.idleUntil(() -> wait.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, row(travel, 1, R.id.category_download_icon).getVisibility());
        assertEquals(2, poster.installState);
        // The poster API now knows the downloaded poster by its guid.
        assertNotNull(PGPosterAPI.getInstance().getResItem(poster.itemGuid));

        // A tap on a downloaded poster starts no download; it passes the item back in a
        // PosterEditData under key_poster_to_edit, and assertSame checks that it is the very same
        // item object.
        row(travel, 1, R.id.category_poster_icon).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(poster, ((PosterEditData) returned.get(0).get("key_poster_to_edit")).productItem);
    }

    @Test
    public void aTapWhileTheGridIsReboundDoesNothing() {
        open(null);
        RecyclerView travel = page(2);
        View card = row(travel, 1, R.id.category_poster_icon);
        View wait = row(travel, 1, R.id.category_download_wait);
        // The list is told its data changed, but no layout pass runs before the click, so the old
        // card's holder is stale and its tap must not start a download.
        travel.getAdapter().notifyDataSetChanged();
        card.performClick();
        assertEquals(View.INVISIBLE, wait.getVisibility());
    }

    @Test
    public void aFirstCategoryOfOneGroupShowsItWithTheAdAfterIt() {
        // Trims the first category to its first group before the catalogue reads it; this depends
        // on getAllCategory returning the live list that the catalogue uses.
        List<PGProductCategory> groups = PGPosterAPI.getInstance().getAllCategory().get(0).productCategoryList;
        groups.subList(1, groups.size()).clear();
        open(null);
        List<CategoryGroup> shown = ((CategoryBannerAdapter) page(0).getAdapter()).getParentList();
        // One group, plus the ad item placed after it.
        assertEquals(2, shown.size());
        assertTrue(shown.get(1) instanceof CategoryAdItem);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCardOfThePulledTreeShowsItsIconAsTheStoreServesIt() throws Exception {
        PGPosterAPI.getInstance().startPullResourceTree();
        // The pulled tree holds four categories, one more than the three bundled tabs, so reaching
        // four means the pull has finished.
        Servers.idleUntil(() -> PGPosterAPI.getInstance().getAllCategory().size() == 4);
        open(null);
        RecyclerView travel = page(2);
        PGPosterTag tag = PGPosterAPI.getInstance().getPosterTag(((PosterCategoryAdapter) travel.getAdapter()).getItem(0).pid);
        String uri = PGPosterAPI.getInstance().getProductIcon(tag.icon).uri;
        // Dropping the scheme maps the icon URI onto the stub tree, and the pixel at (8, 8) of
        // that file is the reference colour.
        int served = BitmapFactory.decodeFile("stubs/localserver/store/" + uri.substring("https://".length())).getPixel(8, 8);

        final View card = row(travel, 0, R.id.category_poster_icon);
        Bitmap shown = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        // The image arrives asynchronously, so the card is redrawn every 100 ms of looper time,
        // for up to 10 seconds, until its centre matches.
        long end = System.currentTimeMillis() + 10000;
        int centre;
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            card.draw(new Canvas(shown));
            centre = shown.getPixel(card.getWidth() / 2, card.getHeight() / 2);
        } while (!sameColour(centre, served) && System.currentTimeMillis() < end);
        // On failure the message shows the last centre colour in hex.
        assertTrue(Integer.toHexString(centre), sameColour(centre, served));
    }

    /** Glide decodes and crops in RGB_565, so each channel may be off by one step of its bits. */
    private static boolean sameColour(int shown, int served) {
        // Shifts 0, 8 and 16 pick out blue, green and red; alpha is never compared. With a
        // tolerance of 8, 0xFF102030 against 0xFF182830 passes because red and green each differ
        // by exactly 8, while a difference of 9 in any channel fails.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((shown >> shift & 0xff) - (served >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }
}
