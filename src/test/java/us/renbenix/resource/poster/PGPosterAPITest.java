/*
 * Exercises the poster API against the posters bundled in assets and against a local store server
 * that serves files under stubs/localserver/store. `setUp` starts the server on a free port,
 * points `ServerAddress` at it, initializes the poster API and the store SDK, and clears cached
 * poster resources, so every test starts with nothing installed. The helpers flatten results into
 * short strings: `keys` gives each category's tag `jsonKey`, and `guids` gives "guid:installState"
 * for each item in a category's first sub-list.
 */
package us.renbenix.resource.poster;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.PosterStoreServer;
import us.renbenix.common.network.ServerAddress;
import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.poster.model.PGPosterResItem;
import us.renbenix.resource.poster.utils.PosterPreferences;
import us.renbenix.resource.store.PgStoreSdkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PGPosterAPITest {
    private HttpServer server;
    private Context context;
    /**
     * The API is a singleton shared by every test. Only the `clearCacheRes` call in `setUp` keeps
     * one test's installs out of the next.
     */
    private final PGPosterAPI api = PGPosterAPI.getInstance();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and the next line reads that port back to build
        // the server URL.
        server = PosterStoreServer.start(0, new File("stubs/localserver/store"));
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        context = RuntimeEnvironment.getApplication();
        api.init(context);
        PgStoreSdkApi.getInstance().init(context);
        PgStoreSdkApi.getInstance().clearCacheRes(PGPosterAPI.POSTER_TYPE);
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerAddress.PROPERTY);
        server.stop(0);
    }

    /**
     * Waits for a condition that the main looper's tasks bring about.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s. Each pass runs the pending main-looper tasks and then sleeps 10
        // ms, so work on background threads can post its results before the condition is checked
        // again.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private List<String> keys(List<PGProductCategory> categories) {
        List<String> keys = new ArrayList<>();
        for (PGProductCategory category : categories) {
            keys.add(api.getCategoryTag(category.pid).jsonKey);
        }
        return keys;
    }

    private List<String> guids(PGProductCategory category) {
        List<String> guids = new ArrayList<>();
        // Only the first sub-list of a category is read. In the asserts below, posters installed
        // from assets show state 2 and posters that are only listed show 0.
        for (PGProductItem item : category.productCategoryList.get(0).productItemList) {
            guids.add(item.itemGuid + ":" + item.installState);
        }
        return guids;
    }

    @Test
    public void installsTheInnerPostersFromAssets() {
        assertTrue(api.installInnerRes());

        List<PGProductCategory> categories = api.getAllCategory();
        assertEquals("[recommend, love, travel]", keys(categories).toString());
        // The first category, recommend, holds poster_001 and poster_002, both installed (state
        // 2).
        assertEquals("[poster_001:2, poster_002:2]", guids(categories.get(0)).toString());
        // In travel, poster_006 and poster_005 are listed but not installed, so both show state 0.
        assertEquals("[poster_006:0, poster_005:0]", guids(categories.get(2)).toString());
        PGPosterResItem poster = api.getResItem("poster_001");
        assertEquals("recommend", poster.datas.get(0).group);
        assertEquals("photo", poster.datas.get(0).items.get(0).itemType);
        assertEquals("mask.png", poster.datas.get(0).items.get(0).shape);
        String icon = api.getProductIcon("icon_poster_001").uri;
        assertTrue(icon, new File(icon.substring("file://".length())).isFile());
    }

    @Test
    public void categoryQueriesSortFilterAndReadTags() {
        api.installInnerRes();

        assertEquals("[poster_004:2, poster_003:2]", guids(api.getAllCategory().get(1)).toString());
        // With the argument 3, recommend keeps both of its posters, love keeps only poster_003 and
        // travel keeps only poster_005.
        List<PGProductCategory> forThree = api.getAllCategory(3);
        assertEquals("[poster_001:2, poster_002:2]", guids(forThree.get(0)).toString());
        assertEquals("[poster_003:2]", guids(forThree.get(1)).toString());
        assertEquals("[poster_005:0]", guids(forThree.get(2)).toString());
        // The filtering variant drops the recommend category and keeps love and travel in their
        // original order.
        assertEquals("[love, travel]", keys(api.getAllCategoryAndFilterRecommend()).toString());
        assertEquals("recommend", api.getCategoryTag(api.getRecommendCategory(true).pid).jsonKey);

        // Tags are looked up by id. For p_003, `maxCount` is the int 4; for p_004, `width` is the
        // string "3".
        assertEquals(4, api.getPosterTag("p_003").maxCount);
        assertEquals("3", api.getPosterTag("p_004").width);
        assertEquals("all", api.getGroupTag("g_love").name);
        assertTrue(api.getGroupTag("g_recommend").hot);
        assertTrue(api.getDownloadTag("p_005").url.endsWith("/poster/poster_005.zip"));
        PGProductItem lovePoster = api.getAllCategory().get(1).productCategoryList.get(0).productItemList.get(0);
        // With -1 as the second argument, love's first item reports index 0.
        assertEquals(0, api.getProductCategoryIndex(lovePoster, -1));
    }

    @Test
    public void pullsTheResourceTreeFromTheStore() throws Exception {
        api.startPullResourceTree();

        // `startPullResourceTree` works asynchronously. The wait ends when a fourth category,
        // festival from the server, joins the three from the bundled assets.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return api.getAllCategory().size() == 4;
            }
        });
        assertEquals("[recommend, love, travel, festival]", keys(api.getAllCategory()).toString());
        assertEquals("[poster_008:0, poster_007:0]", guids(api.getAllCategory().get(3)).toString());
        // After a pull, the tree version from the server's data is stored in `PosterPreferences`.
        assertEquals(17010700, PosterPreferences.getInstallTreeVersion(context));
    }
}
