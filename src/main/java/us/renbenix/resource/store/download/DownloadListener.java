/*
 * Reports the end of one download, success with its path or failure with the exception, for an
 * item of type T.
 */
package us.renbenix.resource.store.download;

public interface DownloadListener<T> {
    void onDownloadItemSuccess(String path, T item);

    void onDownloadFail(Exception e, T item);
}
