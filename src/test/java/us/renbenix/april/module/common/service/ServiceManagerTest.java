/*
 * Queues three tasks on the ServiceManager singleton, with the middle one throwing, and checks
 * that the first and last tasks both run, in order. Under Robolectric, AlarmService.start only
 * records the start, so the test builds the service from the recorded intent and calls
 * startCommand itself. A latch counted down by the last task tells the test when the tasks have
 * finished.
 */
package us.renbenix.april.module.common.service;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    @Test
    public void startedServiceRunsEveryTaskPastAFailingOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Synchronized because the tasks may add to the list from a thread other than the test
        // thread that reads it.
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(1);
        ServiceManager.getInstance().addTask(() -> ran.add("first"));
        ServiceManager.getInstance().addTask(() -> {
            throw new IllegalStateException("no network");
        });
        ServiceManager.getInstance().addTask(() -> {
            ran.add("last");
            done.countDown();
        });

        AlarmService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // Create and then startCommand mimic the system starting the service; nothing runs until
        // this call.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);

        // The five-second timeout makes the test fail rather than hang if the throwing task stops
        // the rest.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The throwing task adds nothing, so only two entries are expected, in queue order.
        assertEquals(Arrays.asList("first", "last"), ran);
    }
}
