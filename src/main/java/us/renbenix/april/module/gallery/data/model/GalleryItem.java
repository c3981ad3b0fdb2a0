/*
 * Describes one gallery entry with its type and uri, both fixed at creation. buildShieldUris works
 * out which uris a replace picker must hide.
 */
package us.renbenix.april.module.gallery.data.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the device gallery: its type and the photo's uri.
 */
public class GalleryItem {
    public static final int TYPE_PHOTO = 2;

    private final int type;
    private final Uri uri;

    private GalleryItem(int type, Uri uri) {
        this.type = type;
        this.uri = uri;
    }

    public static GalleryItem create(int type, Uri uri) {
        return new GalleryItem(type, uri);
    }

    /**
     * The uris a picker must not offer: every used uri except the current one.
     */
    public static List<Uri> buildShieldUris(Uri current, List<Uri> usedUris) {
        List<Uri> shielded = new ArrayList<>();
        // A null list gives an empty result.
        if (usedUris != null) {
            for (Uri uri : usedUris) {
                // Uris are compared with equals; for used [A, B, C] and current B the result is
                // [A, C]. Duplicates stay, and a null current hides every used uri.
                if (!uri.equals(current)) {
                    shielded.add(uri);
                }
            }
        }
        return shielded;
    }

    public int getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }
}
