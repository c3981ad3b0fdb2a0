/*
 * Wraps one install step as a Callable, so it can run on an executor. call reports the start, runs
 * install, turns any Exception into a failure and reports the end with the result.
 */
package us.renbenix.april.install;

import java.util.concurrent.Callable;

import us.renbenix.common.log.Logger;

/**
 * Installs one type and reports its start and result to the listener; a throw is a failure.
 */
public abstract class InstallTask implements Callable<Boolean> {
    private final int type;
    private InstallListener listener;

    protected InstallTask(int type) {
        this.type = type;
    }

    public void setListener(InstallListener listener) {
        this.listener = listener;
    }

    protected abstract boolean install() throws Exception;

    /**
     * Runs on whichever thread invokes it, so the listener callbacks arrive on that thread too.
     */
    @Override
    public Boolean call() {
        if (listener != null) {
            listener.onInstallStart(type);
        }
        boolean success;
        try {
            success = install();
        } catch (Exception e) {
            Logger.logException(e);
            success = false;
        }
        if (listener != null) {
            listener.onInstallFinish(type, success);
        }
        return success;
    }
}
