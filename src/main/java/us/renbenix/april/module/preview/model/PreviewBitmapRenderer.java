/*
 * Renders a collage offscreen by building a fresh JigsawPhotoTableView, measuring and laying it
 * out at an exact size, and drawing it into a new ARGB_8888 bitmap. renderBitmap renders again on
 * every call, while the live and summary methods go through a static cache shared by all
 * instances.
 */
package us.renbenix.april.module.preview.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import us.renbenix.april.appbase.glide.ImageSize;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.tableview.JigsawPhotoTableView;

/**
 * Draws a collage into a bitmap of the given size, through the same views that show it. Live and
 * summary previews are kept per collage data and size until clear.
 */
public class PreviewBitmapRenderer {
    /**
     * Keyed by identity, so two equal but distinct data objects are cached separately. Changing a
     * data object's content does not refresh its entry, and the bitmaps stay referenced until
     * clear.
     */
    private static final Map<JigsawData, Map<String, Bitmap>> rendered = new IdentityHashMap<>();

    private final Context context;

    public PreviewBitmapRenderer(Context context) {
        this.context = context;
    }

    public Bitmap renderBitmap(ImageSize size, JigsawData data) {
        JigsawPhotoTableView tableView = new JigsawPhotoTableView(context);
        tableView.updateJigsawData(data, JigsawItemViewMaker.create(context, size.width, size.height));
        tableView.measure(View.MeasureSpec.makeMeasureSpec(size.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.height, View.MeasureSpec.EXACTLY));
        tableView.layout(0, 0, size.width, size.height);
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        tableView.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Bitmap renderLiveBitmap(ImageSize size, JigsawData data) {
        return renderKept(size, data);
    }

    public Bitmap renderSummaryBitmap(ImageSize size, JigsawData data) {
        // Uses the same key as the live method, so for one data and size both return the same
        // bitmap object.
        return renderKept(size, data);
    }

    public static void clear() {
        rendered.clear();
    }

    private Bitmap renderKept(ImageSize size, JigsawData data) {
        // A 1080 by 1920 size gives the key 1080x1920.
        String key = size.width + "x" + size.height;
        Map<String, Bitmap> bitmaps = rendered.get(data);
        if (bitmaps == null) {
            bitmaps = new HashMap<>();
            rendered.put(data, bitmaps);
        }
        Bitmap bitmap = bitmaps.get(key);
        if (bitmap == null) {
            bitmap = renderBitmap(size, data);
            bitmaps.put(key, bitmap);
        }
        return bitmap;
    }
}
