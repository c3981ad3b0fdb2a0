/*
 * Started service that, on every start command, runs all of ServiceManager's tasks on a new thread
 * and then stops itself for that start.
 */
package us.renbenix.april.module.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the ServiceManager's tasks off the main thread, then stops.
 */
public class AlarmService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, AlarmService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Each start gets its own thread, so overlapping starts run the task list concurrently.
        new Thread() {
            @Override
            public void run() {
                ServiceManager.getInstance().runTasks();
                // Android stops the service only if this was the latest start id, so a newer
                // start's run is not cut short.
                stopSelf(startId);
            }
        }.start();
        // If the process dies mid-run, the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
