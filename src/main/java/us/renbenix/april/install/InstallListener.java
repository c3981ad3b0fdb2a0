/*
 * Callbacks for the start of one install type and for its end, together with whether it succeeded.
 */
package us.renbenix.april.install;

public interface InstallListener {
    void onInstallStart(int type);

    void onInstallFinish(int type, boolean success);
}
