/*
 * A Runnable that logs the version name AppTools reads through the Context it was given, shaped
 * for ServiceManager.addTask.
 */
package us.renbenix.april.module.common.service;

import android.content.Context;

import us.renbenix.april.appbase.geometry.AppTools;
import us.renbenix.common.log.Logger;

/**
 * The app's own background task: logs the running version.
 */
public class AppServiceTask implements Runnable {
    private final Context context;

    public AppServiceTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // When queued in ServiceManager, this runs on AlarmService's worker thread, not the main
        // thread.
        Logger.log("AppServiceTask :run: version = " + AppTools.getVersionName(context));
    }
}
