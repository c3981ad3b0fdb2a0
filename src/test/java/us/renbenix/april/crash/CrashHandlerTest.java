/*
 * Checks that the crash handler, given an uncaught exception, both writes a trace file into the
 * app's files/crash folder and passes the very same exception on to the default handler that was
 * installed before it. The test puts a recording default handler in place first and restores the
 * saved one in finally, so later tests keep the runner's own handler.
 */
package us.renbenix.april.crash;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void writesTheTraceAndHandsTheCrashOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        // Set before the handler is built and called; the one-slot array lets the lambda record
        // whatever exception reaches it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            IllegalStateException crash = new IllegalStateException("table lost");
            new CrashHandler(context).uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, handedOn[0]);
            File[] files = new File(context.getFilesDir(), "crash").listFiles();
            assertEquals(1, files.length);
            String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(text.contains("IllegalStateException: table lost"));
            assertTrue(text.contains("CrashHandlerTest"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
