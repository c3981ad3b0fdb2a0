package us.renbenix.april.install;

import android.content.Context;
import android.util.SparseArray;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import us.renbenix.april.appbase.AppConfig;
import us.renbenix.common.log.Logger;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.resource.filter.PGFilterAPI;
import us.renbenix.resource.font.PGFontAPI;
import us.renbenix.resource.lib.PGProductResMgr;
import us.renbenix.resource.lib.util.FileUtils;
import us.renbenix.resource.metro.PGMetroAPI;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.store.PgStoreSdkApi;

/**
 * Singleton that runs tasks for the missing install types on a thread pool. It acts as the
 * listener of every task and forwards their callbacks to registered listeners.
 */
public class InstallManager implements InstallListener {
    private static final InstallManager instance = new InstallManager();
    private Context appContext;
    private final List<InstallListener> listeners = new ArrayList<>();
    /**
     * STATE_NOT_STARTED until startInstall, then STATE_RUNNING until recordInstallProgress sets
     * STATE_FINISH.
     */
    private int state = STATE_NOT_STARTED;
    private static final int STATE_NOT_STARTED = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_FINISH = 2;

    private InstallManager() {
    }

    /**
     * Must run before startInstall, because appContext is set here and every later method reads
     * it.
     */
    public void init(Context context) {
        PGPosterAPI.getInstance().setDebug(false);
        PGProductResMgr.instance().setDebug(false);

        PGEditCoreAPI.init(context);
        PGFontAPI.getInstance().init(context);
        PGMetroAPI.getInstance().init(context);
        PGPosterAPI.getInstance().init(context);
        PGFilterAPI.getInstance().init(context);
        AppInstaller.getInstance().setContext(context);

        PgStoreSdkApi.getInstance().init(context);
        PgStoreSdkApi.getInstance().updateDBState("tp");

        // The application context is kept so this singleton holds no activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Bits of the types reported finished so far in this run, and the types the run started.
     */
    private int installedFlags;
    private int runFlags;
    private SparseArray<Future<Boolean>> installFutures;
    private ExecutorService executor;

    public static InstallManager getInstance() {
        return instance;
    }

    public void addListener(InstallListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(InstallListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public synchronized void startInstall() {
        // Returns early when nothing is missing. After STATE_FINISH, a run can start again if some
        // type is still not installed.
        if(state == STATE_RUNNING || InstallState.isAllInstalled(appContext)) {
            return;
        }
        if(AppConfig.debugMode) {
            FileUtils.deleteFile("/sdcard/pg_product.db");
        }
        this.state = STATE_RUNNING;
        // A new pool is built per run, one thread per "cpuN" entry, because the pool is shut down
        // at the end of each run.
        if(executor == null) {
            Logger.log("Start get thread count!");
            int threadCount = getCpuCount();
            Logger.log("Get thread count finish! Count is:" + threadCount);
            executor = Executors.newFixedThreadPool(threadCount);
        }
        int flags = InstallState.computeInstallFlags(appContext);
        installedFlags = 0;
        runFlags = flags;
        // Futures are stored under the same keys as the tasks.
        SparseArray<InstallTask> tasks = InstallTaskFactory.create(flags);
        installFutures = new SparseArray<>();
        for(int i = 0; i < tasks.size(); i++) {
            InstallTask task = tasks.valueAt(i);
            task.setListener(this);
            Future<Boolean> future = executor.submit(task);
            int key = tasks.keyAt(i);
            installFutures.put(key, future);
        }
        // shutdown still lets the submitted tasks finish but accepts no new ones. Clearing the
        // field makes the next run create a fresh pool.
        executor.shutdown();
        executor = null;
    }

    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     * @return The number of cores, or 1 if failed to get result
     */
    public int getCpuCount() {
        // Returns 1 if listing fails. File.listFiles gives null for an unreadable directory, and
        // the resulting exception is caught.
        int threadCount = 1;
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(cpuFileFilter);
            threadCount = files.length;
        } catch(Exception e) {
            //Default to return 1 core
        }
        return threadCount;
    }

    //Accepts only CPU device entries in the directory listing
    private static final FileFilter cpuFileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            //Check if filename is "cpu" followed only by digits
            String name = pathname.getName();
            // Accepts "cpu" followed only by digits, such as cpu0 or cpu7, and rejects cpufreq or
            // cpuidle. Plain "cpu" also passes because the loop never runs.
            if (name.startsWith("cpu")) {
                for (int i = 3; i < name.length(); i++) {
                    if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onInstallStart(int type) {
        Logger.log("Install " + type + " is start!");
        synchronized (listeners) {
            for (InstallListener listener : listeners) {
                listener.onInstallStart(type);
            }
        }
    }

    @Override
    public void onInstallFinish(int type, boolean success) {
        Logger.log("Install " + type + " finish result is:" + success);
        // Only successful types are persisted. Failed ones stay missing and are computed again on
        // the next startInstall.
        if(success) {
            InstallState.markInstalled(appContext, type);
        }
        // Progress is recorded before any listener hears about this type.
        recordInstallProgress(type);
        synchronized (listeners) {
            // Listeners may remove themselves while being notified, so iterate over a copy
            for (InstallListener listener : new ArrayList<>(listeners)) {
                listener.onInstallFinish(type, success);
            }
        }
    }

    /**
     * Adds this type to the bits reported so far and compares them with the types the run
     * started. On a match it sets STATE_FINISH and returns true, so failed types can run again.
     */
    private synchronized boolean recordInstallProgress(int type) {
        boolean isOver;
        installedFlags |= type;
        if(installedFlags == runFlags) {
            this.state = STATE_FINISH;
            isOver = true;
        } else {
            isOver = false;
        }
        return isOver;
    }
}
