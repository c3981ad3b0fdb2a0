/*
 * Records each uncaught exception to a timestamped text file under the app's files folder, then
 * hands the exception on. It must be built before it is installed as the default handler, because
 * the constructor captures whichever handler is current at that moment.
 */
package us.renbenix.april.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import us.renbenix.common.log.Logger;

/**
 * Debug crash handler: writes each uncaught exception's stack trace to crash/crash_<millis>.txt
 * in the app's files folder, then hands the exception on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        // Prefers the application context, so a handler that lives as long as the process does not
        // keep an activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // If this ran after the handler was installed, previous would be this object and
        // uncaughtException would call itself without end.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        File dir = new File(context.getFilesDir(), "crash");
        // The result of mkdirs is ignored; if the folder cannot be made, opening the FileWriter
        // throws and only the IOException is logged.
        dir.mkdirs();
        // Millisecond names keep the reports apart, so crashes in separate runs do not overwrite
        // each other.
        File file = new File(dir, "crash_" + System.currentTimeMillis() + ".txt");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            Logger.e("CrashHandler :uncaughtException: " + e.getMessage());
        }
        // The path is logged even when writing failed, in which case the file may not exist.
        Logger.e("CrashHandler :uncaughtException: " + file.getAbsolutePath());
        // With no earlier handler, nothing more happens here.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
