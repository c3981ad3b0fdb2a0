/*
 * Coordinates the app's first-run data setup behind a loading dialog. startInstall shows the
 * dialog, then either loads module data on a worker thread when the database type (flag 1) is
 * already recorded as installed, or waits for InstallManager to report type 1 finished and loads
 * data only on success. The atomic state stops a new run while one is running or after one
 * succeeded, and a failure leaves it retryable.
 */
package us.renbenix.april.install;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import us.renbenix.april.appbase.widget.LoadingDialog;
import us.renbenix.april.launch.AssetDbCopier;
import us.renbenix.april.module.layout.data.LayoutDataMaker;
import us.renbenix.april.module.puzzletogether.PuzzleResourcePath;
import us.renbenix.april.module.puzzletogether.db.PuzzleTogetherDBHelper;

public class AppInstaller {
    private static AppInstaller instance = new AppInstaller();

    /**
     * Set through setContext, which InstallManager.init calls; installDatabases uses it, while
     * startInstall uses its own argument.
     */
    private Context context;
    /**
     * Starts as STATE_NOT_STARTED. After a failed run it is STATE_FAILED, which lets a later
     * startInstall try again.
     */
    private AtomicInteger state = new AtomicInteger(STATE_NOT_STARTED);

    private static final int STATE_SUCCESS = 0;
    private static final int STATE_FAILED = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_NOT_STARTED = 3;

    public void setContext(Context context) {
        this.context = context;
    }

    public static AppInstaller getInstance() {
        return instance;
    }

    /**
     * Returns true only if every .db asset under "db" was copied, and an empty folder also gives
     * true. A failed delete returns false at once, leaving files handled earlier already replaced;
     * any exception, such as from an unset context, also gives false.
     */
    public boolean installDatabases() {
        try {
            String[] assets = context.getAssets().list("db");
            for (String name : assets) {
                if (name.endsWith(".db")) {
                    File dbFile = context.getDatabasePath(name);
                    if (dbFile.exists() && dbFile.isFile()) {
                        boolean deleted = dbFile.delete();
                        if (!deleted) {
                            return false;
                        }
                    }
                    String src = "db" + File.separator + name;
                    AssetDbCopier.copyAsset(context, src, dbFile);
                }
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public void startInstall(Context context) {
        if (state.get() == STATE_SUCCESS || state.get() == STATE_RUNNING) {
            return;
        }
        state.set(STATE_RUNNING);

        final LoadingDialog dialog = new LoadingDialog(context);
        // Bound to the main looper so the dismiss runs on the UI thread even when the finish is
        // reported from another thread.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    dialog.dismiss();
                }
            }
        };
        try {
            // A show failure is only printed; loading still proceeds and the dismiss message is
            // still sent.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 1 为数据库安装标志
        boolean isInstalled = InstallState.isInstalled(context, 1);
        if (isInstalled) {
            new Thread() {
                @Override
                public void run() {
                    loadAppData();
                    state.set(STATE_SUCCESS);
                    handler.sendEmptyMessage(1);
                }
            }.start();
        } else {
            InstallListener listener = new InstallListener() {
                @Override
                public void onInstallStart(int type) {
                }

                @Override
                public void onInstallFinish(int type, boolean success) {
                    if (type == 1) {
                        // The listener unregisters itself inside the callback, which works because
                        // InstallManager notifies from a copy of its list.
                        InstallManager.getInstance().removeListener(this);
                        if (success) {
                            loadAppData();
                            state.set(STATE_SUCCESS);
                        } else {
                            state.set(STATE_FAILED);
                        }
                        handler.sendEmptyMessage(1);
                    }
                }
            };
            InstallManager.getInstance().addListener(listener);
        }
    }

    private void loadAppData() {
        LayoutDataMaker.getInstance().loadFromDb();
        PuzzleTogetherDBHelper.getInstance().load();
        PuzzleResourcePath.getInstance().load();
    }
}
