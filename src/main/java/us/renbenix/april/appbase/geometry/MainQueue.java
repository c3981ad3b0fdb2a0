/*
 * Runs an IdleTask when the calling thread's message queue next goes idle. A poller on the main
 * Handler backs this up, checking every 100 ms whether the queue head is empty or scheduled in the
 * future. Whichever path fires first cancels the other: the poller removes the idle handler, and
 * IdleTask.queueIdle removes the pending poll. The poller runs on the main thread and uses that
 * thread's queue, so both paths target one queue only when addIdleTask is called on the main
 * thread.
 */
package us.renbenix.april.appbase.geometry;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import java.lang.reflect.Field;

import us.renbenix.common.log.Logger;

public class MainQueue {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void addIdleTask(final IdleTask idleTask) {
        Looper.myQueue().addIdleHandler(idleTask);
        new IdleWatcher().watch(idleTask);
    }

    public static class IdleWatcher {

        public void watch(final IdleTask idleTask) {

            final Runnable watchTask = new Runnable() {
                @Override
                public void run() {
                    if (isIdle()) {
                        Logger.debug("MainQueue :watchIdle: idle");
                        Looper.myQueue().removeIdleHandler(idleTask);
                        idleTask.queueIdle();
                    } else {
                        Logger.debug("MainQueue :watchIdle: working");
                        // still working
                        mainHandler.postDelayed(this, 100);
                    }
                }
            };

            idleTask.setCallback(watchTask);
            mainHandler.postDelayed(watchTask, 100);
        }

        /**
         * Reads the queue's private head message by reflection while holding the queue's monitor.
         * A head due later than now counts as idle, and any reflection failure counts as busy, so
         * polling continues.
         */
        private static boolean isIdle() {
            MessageQueue msgQueue = Looper.myQueue();
            synchronized (msgQueue) {
                long now = SystemClock.uptimeMillis();
                try {
                    Field mMessages = MessageQueue.class.getDeclaredField("mMessages");
                    mMessages.setAccessible(true);
                    Message msg = (Message) mMessages.get(msgQueue);
                    if (msg == null) return true;
                    if (now < msg.getWhen()) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }
    }

    public static abstract class IdleTask implements MessageQueue.IdleHandler {
        private Runnable callback;

        public void setCallback(Runnable callback) {
            this.callback = callback;
        }

        /**
         * The return value follows the IdleHandler contract: false unregisters the handler and
         * true keeps it. The poller path ignores it.
         */
        @Override
        public boolean queueIdle() {
            if (callback != null) {
                mainHandler.removeCallbacks(callback);
            }
            return onIdle();
        }

        protected abstract boolean onIdle();
    }
}
