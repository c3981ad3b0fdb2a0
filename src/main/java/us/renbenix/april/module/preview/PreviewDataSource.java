/*
 * Declares getters only, so each implementation decides whether a value is computed or stored. The
 * layout type comes from LayoutDataMaker, and the preview is a ready Bitmap.
 */
package us.renbenix.april.module.preview;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.util.List;

import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.layout.data.LayoutDataMaker;

/**
 * One preview layer handed to the editor: its collage, the templates beside it, where it is drawn
 * and its rendered preview.
 */
public interface PreviewDataSource {
    int getPosition();

    JigsawData getJigsawData();

    LayoutDataMaker.LayoutType getLayoutType();

    Rect getTableRect();

    List<JigsawData> getItemDataList();

    View getContentView();

    Bitmap getPreviewBitmap();
}
