/*
 * Stand-in for xUtils 3's entry point (org.xutils.x), which no registry here serves: opens
 * databases in the app's databases folder and runs tasks on a background thread.
 */
package org.xutils;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import us.renbenix.april.appbase.geometry.AppEnvironment;

public final class x {
    private static final Task TASK = new Task();

    private x() {
    }

    public static DbManager getDb(DbManager.DaoConfig config) {
        Context context = AppEnvironment.getInstance().getAppContext();
        // A new manager and database handle come with every call, where xUtils reuses one per
        // config.
        return new DbManager(context.openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null));
    }

    public static Task task() {
        return TASK;
    }

    public static class Task {
        private final ExecutorService executor = Executors.newCachedThreadPool();

        public void run(Runnable runnable) {
            executor.execute(runnable);
        }
    }
}
