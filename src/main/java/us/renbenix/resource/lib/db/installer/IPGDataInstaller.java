/*
 * Contract for writing a resource to storage and removing it, each call reporting success.
 */
package us.renbenix.resource.lib.db.installer;

public interface IPGDataInstaller<T> {
    boolean install(T data);

    boolean update(T data);

    boolean unInstall(T data);

    boolean unInstallAll(String filterGuid);
}
