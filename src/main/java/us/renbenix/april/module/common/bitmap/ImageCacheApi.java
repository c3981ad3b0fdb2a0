/*
 * Declares the operations of a uri-keyed image cache: listing its uris, adding a photo snapshot,
 * removing one, and two calls named clear and clearAll.
 */
package us.renbenix.april.module.common.bitmap;

import android.net.Uri;

import java.util.List;

public interface ImageCacheApi {
    List<Uri> getUris();

    void addData(PhotoSnapshot uriData);

    void remove(Uri uri);

    void clear();

    void clearAll();
}
