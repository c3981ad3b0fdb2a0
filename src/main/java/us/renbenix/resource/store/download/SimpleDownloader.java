/*
 * Fetches a URL into a file over HttpURLConnection. fetch blocks and throws on failure, so
 * PgStoreSdkApi can call it on its own worker thread. download runs fetch on a shared cached pool
 * and posts the outcome to the main thread. The caller's key is handed back unchanged, so it can
 * tell its downloads apart.
 */
package us.renbenix.resource.store.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import us.renbenix.common.network.ServerAddress;
import us.renbenix.resource.lib.util.FileUtils;

/**
 * Fetches a URL into a file on a worker thread and reports on the main thread.
 */
public class SimpleDownloader {
    /**
     * Static, so every SimpleDownloader instance shares the same worker threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Only an IOException is caught and reported; other exceptions end the worker thread and reach
     * no listener.
     */
    public <T> void download(Context context, final String url, final String savePath, final T key,
                             final DownloadListener<T> listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, savePath);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadItemSuccess(savePath, key);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFail(e, key);
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocking fetch; the file is written only when the server answers 200.
     */
    public static void fetch(String url, String savePath) throws IOException {
        // The url goes through ServerAddress.resolve before the connection opens.
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerAddress.resolve(url)).openConnection();
        // Both timeouts are in milliseconds: 10 s to connect and 20 s between reads, after which
        // an IOException is thrown.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try {
            // The output file is opened only after this check, so a non-200 answer never creates
            // or overwrites it.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            File file = new File(savePath);
            // Creates the target's folder first, so a new item path can be written.
            FileUtils.checkFolder(file.getParent());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                FileUtils.copyStream(in, out, new byte[8192], 8192);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            // Runs even when the status check throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
