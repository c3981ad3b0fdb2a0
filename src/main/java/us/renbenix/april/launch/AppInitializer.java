/*
 * Runs the app's startup work from the Application. init first turns debug mode off and sets up
 * AppPrefs, then starts ads, analytics and crash reporting, performs the main-thread SDK setup
 * that ends by starting resource installation, and last spawns a thread for share setup. initPush
 * is separate and not called by init.
 */
package us.renbenix.april.launch;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import com.avos.avoscloud.AVOSCloud;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.IOException;

import us.renbenix.altamob.AdInitializer;
import us.renbenix.appwall.AppWallInitializer;
import us.renbenix.april.appbase.AppConfig;
import us.renbenix.april.appbase.AppPrefs;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.AppTools;
import us.renbenix.april.appbase.geometry.ChannelUtil;
import us.renbenix.april.appbase.glide.GlideManager;
import us.renbenix.april.crash.CrashHandler;
import us.renbenix.april.install.InstallManager;
import us.renbenix.april.module.common.core.LocationProvider;
import us.renbenix.april.module.common.service.AlarmService;
import us.renbenix.april.module.common.service.AppServiceTask;
import us.renbenix.april.module.common.service.ServiceManager;
import us.renbenix.april.module.gallery.GalleryManager;
import us.renbenix.april.module.rate.RateManager;
import us.renbenix.april.module.share.config.ShareConfig;
import us.renbenix.common.log.Logger;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.utils.AssetsUtils;
import us.renbenix.location.PGLocationManager;
import us.renbenix.share.core.PGShareManager;
import us.renbenix.weather.PGWeatherManager;

public class AppInitializer {
    public static void init(Application app) {
        // Set before anything else because the analytics toast, the crash handler choice, Logger
        // debug output and InstallManager's debug-only file delete all read AppConfig.debugMode.
        AppConfig.debugMode = false;
        // Comes before the install start in initInMainThread, which reads the recorded install
        // flags through AppPrefs.
        AppPrefs.init(app);

        initAds(app);
        initAnalytics(app);
        initCrashReport(app);
        initInMainThread(app);
        initShareInBackground(app);
    }

    private static void initAds(Application app) {
        AppWallInitializer.init(app);
        AdInitializer.init(app);
    }

    public static void initAnalytics(Context context) {
        // The same channel string is also reported to crash reports and push messages.
        String channel = ChannelUtil.getChannel(context);
        GrowingIO.startTracing(context, "YOUR_GROWINGIO_ACCOUNT_ID");
        GrowingIO.setScheme("growing.YOUR_GROWINGIO_URL_SCHEME");
        GrowingIO.getInstance().setChannel(channel);
        if(AppConfig.debugMode) {
            Toast.makeText(context, channel, Toast.LENGTH_SHORT).show();
        }
    }

    public static void initCrashReport(Context context) {
        // Debug builds route uncaught exceptions to the local CrashHandler; release builds hand
        // them to the CrashReport SDK tagged with channel, version name and package name.
        if(AppConfig.debugMode) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
        } else {
            String channel = ChannelUtil.getChannel(context);
            String appVersion = AppTools.getVersionName(context);
            String packageName = AppTools.getPackageName(context);
            CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(context);
            userStrategy.setAppChannel(channel); //应用发布的渠道名称
            userStrategy.setAppVersion(appVersion); //应用的版本号
            userStrategy.setAppPackageName(packageName); //应用的包名
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, userStrategy);
        }
    }

    /**
     * Called by the Application after init. The device token is only logged and a failed
     * registration is ignored.
     */
    public static void initPush(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setDebugMode(false);

        pushAgent.setResourcePackageName("us.renbenix.april");
        pushAgent.setMessageChannel(ChannelUtil.getChannel(context));
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger.log("PushSdk :deviceToken: " + deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    public static void initShareInBackground(final Application application) {
        // Share setup runs on a background thread.
        Thread sdkManagerThread = new Thread() {
            @Override
            public void run() {
                try {
                    long start = SystemClock.elapsedRealtime();
                    // If reading share.json throws IOException, neither share init runs and the
                    // error is only printed.
                    String json = AssetsUtils.getAssetsFileContent(application, "share.json");
                    PGShareManager.getInstance().init(application, json);
                    ShareConfig.getInstance().init(application);
                    // Elapsed time uses elapsedRealtime, which a wall-clock change does not
                    // affect.
                    Logger.log("AppInitWorker :initInBackThread: time = " +
                            (SystemClock.elapsedRealtime() - start));
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        };
        // init returns without waiting, so share features may not be ready right after startup.
        sdkManagerThread.start();
    }

    public static void initInMainThread(Application application) {
        long start = SystemClock.elapsedRealtime();
        Logger.setDebug(AppConfig.debugMode);
        PGEditCoreAPI.init(application);
        AppEnvironment.getInstance().init(application);
        AVOSCloud.initialize(application, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
        GlideManager.getInstance().init(application);
        GalleryManager.getInstance().init(application);
        PGWeatherManager.getInstance().init(application);
        PGLocationManager.getInstance().init(application);
        LocationProvider.getInstance().init(application);
        ServiceManager.getInstance().addTask(new AppServiceTask(application));
        AlarmService.start(application);
        RateManager.getInstance().init(application);

        // init must precede startInstall: it stores the application context that startInstall
        // passes to InstallState, and it gives AppInstaller its context.
        InstallManager.getInstance().init(application);
        // Returns at once if an install is running or every type is recorded, and otherwise
        // submits the tasks to a thread pool, so this thread does not wait for them.
        InstallManager.getInstance().startInstall();
        Logger.log("AppInitWorker :initInMainThread: time = " + (SystemClock.elapsedRealtime() - start));
    }
}
