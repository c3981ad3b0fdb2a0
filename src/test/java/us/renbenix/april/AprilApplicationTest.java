/*
 * Starts the real AprilApplication under Robolectric and checks what the start leaves behind. It
 * expects the bundled data installed, the layout database present, the share targets loaded and a
 * left-to-right layout. It also expects a metro menu whose second resource builds a tile with two
 * texts and an icon file on disk.
 */
package us.renbenix.april;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.install.InstallState;
import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.data.item.MetroItemData;
import us.renbenix.april.module.view.menu.TextMenuLayout;
import us.renbenix.april.module.share.config.ShareConfig;
import us.renbenix.resource.metro.PGMetroAPI;
import us.renbenix.resource.metro.model.PGMetroResItem;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = AprilApplication.class)
public class AprilApplicationTest {
    /**
     * Waits for the install run the app start began: the install manager is one per process and
     * would hand a run that outlives its test to the next app.
     */
    @After
    public void awaitInstall() throws InterruptedException {
        // Polls every 20 ms for up to 15 s and returns quietly on timeout; the test body asserts
        // the install state itself.
        long end = System.currentTimeMillis() + 15000;
        while (!InstallState.isAllInstalled(RuntimeEnvironment.getApplication()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void startInstallsTheBundledDataAndLoadsTheShareTargets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reuses the @After wait before asserting. Running it again after the test costs little,
        // since it returns as soon as everything is installed.
        awaitInstall();
        long end = System.currentTimeMillis() + 15000;
        // Share targets load after start, so the test polls for up to 15 s until the list is
        // non-null and non-empty.
        while ((ShareConfig.getInstance().getTargets() == null
                || ShareConfig.getInstance().getTargets().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        assertTrue(InstallState.isAllInstalled(app));
        assertTrue(app.getDatabasePath("pg_layout.db").exists());
        assertFalse(ShareConfig.getInstance().getTargets().isEmpty());
        assertFalse(RtlUtils.isRtlLayout());

        TextMenuLayout menu = new TextMenuLayout(Robolectric.setupActivity(Activity.class));
        menu.findViewById(R.id.metro).performClick();
        // The metro tab's list must hold three entries once it is clicked.
        assertEquals(3, ((RecyclerView) menu.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        PGMetroResItem weather = PGMetroAPI.getInstance().getAllResItem().get(1);
        // The item list is fetched by guid and attached to the resource before the tile is built
        // from it.
        weather.items = PGMetroAPI.getInstance().getItems(weather.guid);
        // The tile is 300 by 300, and it must yield two text entries and an icon path that names
        // an existing file.
        MetroItemData tile = JigsawFactory.createMetroItemData(weather, 300, 300, null);
        assertEquals(2, tile.getTextDataList().size());
        assertTrue(new File(tile.getIconItemData().getIcon()).isFile());
    }
}
