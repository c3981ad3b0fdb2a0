/*
 * Checks that ShareConfig offers only the share.json targets whose app is installed, plus the
 * chooser entry, using Robolectric's package manager to install one app.
 */
package us.renbenix.april.module.share.config;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.renbenix.edit.sdk.core.utils.AssetsUtils;
import us.renbenix.share.core.PGShareManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareConfigTest {

    /**
     * Keys are collected in list order, so the assertion checks the order as well as the contents.
     */
    private static List<String> keys(List<PGShareManager.ShareTarget> targets) {
        List<String> keys = new ArrayList<>();
        for (PGShareManager.ShareTarget target : targets) {
            keys.add(target.key);
        }
        return keys;
    }

    @Test
    public void listsTheInstalledTargetsOfShareJsonAndTheChooser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(app.getPackageManager()).installPackage(weibo);

        PGShareManager.getInstance().init(app, AssetsUtils.getAssetsFileContent(app, "share.json"));
        // share.json declares seven targets; with one app installed, ShareConfig keeps that target
        // followed by "more".
        assertEquals(7, PGShareManager.getInstance().getTargets().size());
        ShareConfig.getInstance().init(app);
        assertEquals(Arrays.asList("weibo", "more"), keys(ShareConfig.getInstance().getTargets()));

        // Given a single JSON object instead of the file's content, ShareConfig ends up with no
        // targets at all, not even "more".
        PGShareManager.getInstance().init(app, "{\"key\": \"weibo\"}");
        ShareConfig.getInstance().init(app);
        assertTrue(ShareConfig.getInstance().getTargets().isEmpty());
    }
}
