/*
 * Test helpers that run a WeatherServer and make the code under test talk to it. start sets
 * ServerAddress.PROPERTY to the server's base URL, so it must run before any request URI is built.
 * stop shuts the server down and clears the property for the next test.
 */
package localserver;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import us.renbenix.common.network.ServerAddress;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server on a free port and points the code's server addresses at it.
 */
public final class Servers {
    private Servers() {
    }

    public static WeatherServer start(String dataFile) throws IOException {
        // Port 0 lets the server take a free port, so no fixed port has to be available.
        WeatherServer server = new WeatherServer(0, new File(dataFile));
        System.setProperty(ServerAddress.PROPERTY, server.getBaseUrl());
        return server;
    }

    public static WeatherServer start() throws IOException {
        return start(WeatherServer.DATA_FILE);
    }

    public static void stop(WeatherServer server) {
        server.stop();
        System.clearProperty(ServerAddress.PROPERTY);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Queued main-looper work, such as callbacks posted back from a request, runs only
            // when it is idled here. The short sleep gives background threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
