package us.renbenix.april.module.gallery;

import android.content.Context;

/**
 * Holds the application context for the gallery screens.
 */
public class GalleryManager {
    private static final GalleryManager instance = new GalleryManager();
    private Context context;

    public static GalleryManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
