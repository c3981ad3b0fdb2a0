package us.renbenix.april;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.install.InstallState;
import us.renbenix.april.launch.AppInitializer;
import us.renbenix.april.module.share.config.ShareConfig;
import us.renbenix.common.log.Logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = AprilApplication.class)
public class AprilApplicationTest {
    @Test
    public void startInstallsTheBundledDataAndLoadsTheShareTargets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 15000;
        while ((!InstallState.isAllInstalled(app) || ShareConfig.getInstance().getTargets() == null
                || ShareConfig.getInstance().getTargets().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        assertTrue(InstallState.isAllInstalled(app));
        assertTrue(app.getDatabasePath("pg_layout.db").exists());
        assertFalse(ShareConfig.getInstance().getTargets().isEmpty());
        assertFalse(RtlUtils.isRtlLayout());
    }

    @Test
    public void pushRegistrationLogsTheToken() {
        Logger.setDebug(true);
        AppInitializer.initPush(RuntimeEnvironment.getApplication());

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg.startsWith("PushSdk :deviceToken: ");
        }
        assertTrue(logged);
    }
}
