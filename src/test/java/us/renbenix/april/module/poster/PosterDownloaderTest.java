/*
 * Robolectric tests run PosterDownloader and the store SDK against a local HTTP server that serves
 * a stub store from disk, then check what ends up installed. setUp starts the server on a free
 * port and points ServerAddress at it through a system property. It also initialises the font,
 * filter, poster and store APIs, clears cached posters and installs the built-in resources;
 * tearDown clears the property and stops the server. Downloads finish asynchronously, so listeners
 * write their outcome into result and each test waits on await until it is set.
 */
package us.renbenix.april.module.poster;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import localserver.PosterStoreServer;
import us.renbenix.common.network.ServerAddress;
import us.renbenix.resource.filter.PGFilterAPI;
import us.renbenix.resource.font.PGFontAPI;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.store.PgStoreSdkApi;
import us.renbenix.resource.store.download.SimpleDownloadListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static us.renbenix.resource.poster.PGPosterAPITest.await;

@RunWith(RobolectricTestRunner.class)
public class PosterDownloaderTest {
    private HttpServer server;
    private Context context;
    /**
     * One slot written by whichever listener callback fires; await polls it, and it starts null in
     * each test because JUnit makes a new instance per test method.
     */
    private final String[] result = new String[1];

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the server
        // address.
        server = PosterStoreServer.start(0, new File("stubs/localserver/store"));
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        context = RuntimeEnvironment.getApplication();
        PGFontAPI.getInstance().init(context);
        PGFilterAPI.getInstance().init(context);
        PGPosterAPI.getInstance().init(context);
        PgStoreSdkApi.getInstance().init(context);
        // Cached poster resources are cleared before the built-in ones are installed, so install
        // states do not carry over between tests.
        PgStoreSdkApi.getInstance().clearCacheRes(PGPosterAPI.POSTER_TYPE);
        PGPosterAPI.getInstance().installInnerRes();
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerAddress.PROPERTY);
        server.stop(0);
    }

    private PGProductItem travelPoster(int index) {
        // Third category, its first subcategory, then the item at the given index; the tests
        // expect index 1 to be poster_005.
        return PGPosterAPI.getInstance().getAllCategory().get(2).productCategoryList.get(0).productItemList.get(index);
    }

    private void download(PGProductItem item) throws Exception {
        PosterDownloader downloader = new PosterDownloader(context, item);
        // Success and failure each leave a marker in result, which ends the wait below.
        downloader.setListener(new PosterDownloader.Listener() {
            @Override
            public void onSuccess(PGProductItem productItem) {
                result[0] = "success";
            }

            @Override
            public void onFailure(String error) {
                result[0] = "failure";
            }
        });
        downloader.startDownload();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
    }

    @Test
    public void downloadsAPosterWithItsFontAndFilter() throws Exception {
        PGProductItem item = travelPoster(1);
        assertEquals("poster_005", item.itemGuid);

        download(item);

        assertEquals("success", result[0]);
        // After a successful download the install state is 2, and the poster's font and filter are
        // installed with it: the font has a key and a loadable typeface.
        assertEquals(2, item.installState);
        assertEquals("travel", PGPosterAPI.getInstance().getResItem("poster_005").datas.get(0).group);
        assertEquals("ogham", PGFontAPI.getInstance().getResItem("font_001").key);
        assertNotNull(PGFontAPI.getInstance().getTypeface("font_001"));
        assertNotNull(PGFilterAPI.getInstance().getResItem("filter_001"));
        // Looking the item up again through the category list also shows state 2.
        assertEquals(2, travelPoster(1).installState);
    }

    @Test
    public void reportsAFailureWhenTheServerIsDown() throws Exception {
        // Stopping the server before the download makes the request fail; the item stays at state
        // 0 and no poster is installed.
        server.stop(0);
        PGProductItem item = travelPoster(0);

        download(item);

        assertEquals("failure", result[0]);
        assertEquals(0, item.installState);
        assertNull(PGPosterAPI.getInstance().getResItem(item.itemGuid));
    }

    @Test
    public void reportsAFailureForAPackageThatIsNoZip() throws Exception {
        final PGProductItem item = travelPoster(0);
        // Listens on the store SDK itself for this item type and records the failure message, or a
        // success marker.
        PgStoreSdkApi.getInstance().registerDownloadListener(item.type, new SimpleDownloadListener<PGProductItem>() {
            @Override
            public void onDownloadItemSuccess(String path, PGProductItem downloaded) {
                result[0] = "success";
            }

            @Override
            public void onDownloadFail(Exception e, PGProductItem downloaded) {
                result[0] = e.getMessage();
            }
        });

        // The item is handed an image as its package; the store rejects it with a message starting
        // with bad package and installs nothing for the item.
        PgStoreSdkApi.getInstance().download("https://cdn.example/icons/poster_006.png", item);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });

        assertTrue(result[0], result[0].startsWith("bad package"));
        assertNull(PGPosterAPI.getInstance().getResItem(item.itemGuid));
        assertNull(PgStoreSdkApi.getInstance().getInstalledItem(item.type, item.itemGuid));
    }
}
