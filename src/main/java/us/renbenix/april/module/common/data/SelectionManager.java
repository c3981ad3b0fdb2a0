/*
 * Process-wide singleton that keeps no list of its own and reads the selection from ImageCache on
 * every call.
 */
package us.renbenix.april.module.common.data;

import android.net.Uri;

import java.util.List;

import us.renbenix.april.module.common.bitmap.ImageCache;

/**
 * The photos chosen for the current work. They are the photos held by ImageCache, in pick order.
 */
public class SelectionManager {
    private static final SelectionManager instance = new SelectionManager();

    public static SelectionManager getInstance() {
        return instance;
    }

    public List<Uri> getSelectedItems() {
        return ImageCache.getInstance().getUris();
    }

    public boolean isSelected(Uri uri) {
        // The list is fetched again on each call, so the answer reflects picks made since the last
        // query.
        return getSelectedItems().contains(uri);
    }
}
