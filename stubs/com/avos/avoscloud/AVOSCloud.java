/*
 * Stand-in for LeanCloud's Android SDK entry point (com.avos.avoscloud.AVOSCloud), a cloud backend
 * that no registry here serves. initialize points the replacement at a local store under the app's
 * files dir; the calls of AVCloud, AVObject and AVFile then run there on one background thread and
 * answer on the main thread, as the SDK's callbacks do.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AVOSCloud {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "avoscloud");
            thread.setDaemon(true);
            return thread;
        }
    });

    interface Work<T> {
        T run() throws AVException;
    }

    interface Result<T> {
        void deliver(T result, AVException e);
    }

    /**
     * clientKey is ignored here, while LeanCloud's SDK sends the id and key with its requests to
     * the backend; in this stub the id only names the local store's folder, and the run also
     * writes the backend settings into that store.
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
        LocalStore.init(new File(context.getFilesDir(), "avoscloud/" + applicationId));
        inBackground(new Work<Object>() {
            @Override
            public Object run() throws AVException {
                CloudFunctions.configure();
                return null;
            }
        }, null);
    }

    static <T> void inBackground(final Work<T> work, final Result<T> result) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T value = null;
                AVException error = null;
                try {
                    value = work.run();
                } catch (AVException e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = new AVException(AVException.OTHER_CAUSE, e.toString());
                }
                if (result != null) {
                    final T finalValue = value;
                    final AVException finalError = error;
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            result.deliver(finalValue, finalError);
                        }
                    });
                }
            }
        });
    }

    static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
