/*
 * A Watermark that draws an SVG loaded from the app's assets. The constructor loads the file.
 * create then sizes the box to 30% of the table width in the SVG's proportions, moves the box
 * centre to the fractional position stored in the ShapeItemData, and applies the stored zoom and
 * angle about that centre. If loading fails, svg is null: the box falls back to square and draw
 * paints nothing.
 */
package us.renbenix.april.module.edit.b;

import android.graphics.Canvas;

import com.caverock.androidsvg.SVG;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.jigsaw.data.item.ShapeItemData;
import us.renbenix.common.log.Logger;

/**
 * A watermark made from a shape file: an svg of the app's assets ("/assets/..."), drawn in a box
 * of a share of the table's width, in the svg's proportions.
 */
public class ShapeWatermark extends Watermark {
    /**
     * Stripped from the path before the lookup, because AssetManager names are relative to the
     * assets root.
     */
    private static final String ASSETS = "/assets/";
    private static final float WIDTH_RATE = 0.3f;
    private final String path;
    private final ShapeItemData itemData;
    private final SVG svg;

    public ShapeWatermark(String path, ShapeItemData itemData) {
        this.type = "SHAPE";
        this.path = path;
        this.itemData = itemData;
        svg = load(path);
    }

    /**
     * The mark the data keeps, on a table of this size.
     */
    public static ShapeWatermark create(ShapeItemData data, int tableWidth, int tableHeight) {
        ShapeWatermark mark = new ShapeWatermark(data.getPath(), data);
        mark.fitTable(tableWidth);
        // Moves by the gap between the target centre and the current one. For example, translateX
        // 0.5 on a 1080-wide table targets 540. A fresh box is 324 wide with its centre at 162, so
        // it shifts 378.
        mark.translate(data.getTranslateX() * tableWidth - mark.getTranslateX(),
                data.getTranslateY() * tableHeight - mark.getTranslateY());
        mark.scale(data.getZoom());
        mark.rotate(data.getAngle());
        return mark;
    }

    private static SVG load(String path) {
        try {
            SVG svg = SVG.getFromAsset(AppEnvironment.getInstance().getContext().getAssets(),
                    path.startsWith(ASSETS) ? path.substring(ASSETS.length()) : path);
            // A file giving only a width and height gets a viewBox built from them, so the drawing
            // stretches to the size set in draw.
            if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0 && svg.getDocumentHeight() > 0) {
                svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
            }
            return svg;
        } catch (Exception e) {
            Logger.e("ShapeWatermark :load: " + path + " " + e);
            return null;
        }
    }

    /**
     * Sizes the box for a table this wide.
     */
    public void fitTable(int tableWidth) {
        // The aspect ratio is width over height, so a 1080-wide table and a ratio of 2 give a 324
        // x 162 box. With no SVG or no usable ratio, the box is square.
        float ratio = svg != null && svg.getDocumentAspectRatio() > 0 ? svg.getDocumentAspectRatio() : 1f;
        layoutWidth = tableWidth * WIDTH_RATE;
        layoutHeight = layoutWidth / ratio;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // getWidth stays 0 until fitTable has sized the box.
        if (svg == null || getWidth() == 0) {
            return;
        }
        // The document size is reset to the box on every draw, so the viewBox maps onto the box
        // and the matrix then places it in the view.
        svg.setDocumentWidth(getWidth());
        svg.setDocumentHeight(getHeight());
        // save and restore keep the mark's matrix from affecting later drawing on the same canvas.
        canvas.save();
        canvas.concat(matrix);
        svg.renderToCanvas(canvas);
        canvas.restore();
    }

    public String getPath() {
        return path;
    }

    public ShapeItemData getItemData() {
        return itemData;
    }
}
