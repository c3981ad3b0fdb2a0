/*
 * Runs doInBackground on its own thread and hands the outcome to the main thread through a Handler
 * bound to the main Looper. Message code 1 carries the result to onPostExecute, and code 2 reports
 * a thrown exception to onError. execute starts this Thread, and a Thread can be started only
 * once, so each instance runs at most once.
 */
package us.renbenix.april.appbase.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class BackgroundTask<Params, Result> extends Thread {

    /**
     * Bound to the main Looper, so onPostExecute and onError run on the main thread whichever
     * thread built the task.
     */
    private ResultHandler handler = new ResultHandler();

    private Params[] params;


    public void execute(Params... params) {
        this.params = params;
        // onPreExecute runs synchronously on the calling thread before the worker thread starts.
        onPreExecute();
        start();
    }

    @Override
    public void run() {
        try {
            Message message = Message.obtain();
            message.what = 1;
            Result result = doInBackground(params);
            message.obj = result;
            handler.sendMessage(message);
        } catch (Exception e) {
            handler.sendEmptyMessage(2);
        }
    }

    protected void onPreExecute() {}

    protected void onPostExecute(Result t) {}

    protected void onError() {}

    protected abstract Result doInBackground(Params... params);

    private class ResultHandler extends Handler {
        public ResultHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onPostExecute((Result) msg.obj);
                    break;
                case 2:
                    onError();
                    break;
            }
        }
    }
}
