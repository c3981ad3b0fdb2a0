/*
 * Singleton holding the application context and a debug flag, and building install folder paths
 * under the app's files directory. init must run before either path method, since both read the
 * stored context. SdkLog.d reads the debug flag to decide whether debug lines are logged.
 */
package us.renbenix.resource.lib;

import android.content.Context;

import java.io.File;

import us.renbenix.resource.lib.model.AbsProduct;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.poster.model.PGPosterResItem;

/**
 * Where product files live: one folder per product type under the app's files, one folder per
 * installed item inside it.
 */
public class PGProductResMgr {
    private static final PGProductResMgr INSTANCE = new PGProductResMgr();

    private Context context;
    private boolean debug;

    public interface ProductDataObserver {
        void onChanged(AbsProduct item, String pdtType);
    }

    public static PGProductResMgr instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the singleton outlives no
        // activity.
        this.context = context.getApplicationContext();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getPdtInstallPath(String type) {
        // Always ends with a separator, so callers append names directly: files dir "/f" and type
        // "mt" give "/f/pdt/mt/".
        return context.getFilesDir().getAbsolutePath() + File.separator + "pdt" + File.separator + type + File.separator;
    }

    public String getPdtInstallPath(PGPosterResItem item) {
        return getPdtInstallPath(PGPosterAPI.POSTER_TYPE) + item.guid + File.separator;
    }
}
