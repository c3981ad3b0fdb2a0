/*
 * Base class that listeners can extend; it adds nothing to DownloadListener.
 */
package us.renbenix.resource.store.download;

public abstract class SimpleDownloadListener<T> implements DownloadListener<T> {
}
