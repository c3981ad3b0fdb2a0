/*
 * Drives the singleton install manager through two installs and waits on its finish callbacks,
 * which arrive off the test thread and are gathered in a synchronized list. A first run reports
 * five finishes and leaves no install flags. Clearing one prefs flag then makes a second run
 * report exactly one more finish, for type 4, after which everything counts as installed again.
 */
package us.renbenix.april.install;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.renbenix.april.appbase.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class InstallManagerTest {
    private final List<Integer> finished = Collections.synchronizedList(new ArrayList<Integer>());

    /**
     * Polls every 10 ms until count finishes are recorded, failing with the list seen so far after
     * 10 seconds, so a stalled install cannot hang the build.
     */
    private void awaitFinished(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (finished.size() < count) {
            if (System.currentTimeMillis() > end) {
                fail("finished only " + finished);
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void installsTheMissingTypesAndRunsAgainForATypeStillMissing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InstallManager manager = InstallManager.getInstance();
        manager.init(context);
        manager.addListener(new InstallListener() {
            @Override
            public void onInstallStart(int type) {
            }

            @Override
            public void onInstallFinish(int type, boolean success) {
                finished.add(type);
            }
        });

        manager.startInstall();
        awaitFinished(5);
        assertTrue(InstallState.isAllInstalled(context));
        assertEquals(0, InstallState.computeInstallFlags(context));

        AppPrefs.setSkyInstalled(context, false);
        manager.startInstall();
        awaitFinished(6);
        assertEquals(Integer.valueOf(4), finished.get(5));
        assertTrue(InstallState.isAllInstalled(context));
    }
}
