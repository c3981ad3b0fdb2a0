/*
 * Builds the views of a collage's items for a canvas of fixed pixel size. Each item's fractional
 * RectF becomes a pixel rect through JigsawDataTools.toRect; createItemView picks a view by the
 * item's data class, sets padding from the layout's border rates, then sizes the photo to the
 * padded area. Metro tiles call back into createIconView and createTextView through the maker they
 * are given. Photos come from ImageCache, and masks and icons come from the assets or files.
 */
package us.renbenix.april.module.jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.data.item.IconItemData;
import us.renbenix.april.module.jigsaw.data.item.MetroItemData;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.PosterIconItemData;
import us.renbenix.april.module.jigsaw.data.item.PosterTextPhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.SplicePhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.TextItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawPhotoTableView;
import us.renbenix.april.module.jigsaw.util.JigsawViewSizes;
import us.renbenix.april.module.jigsaw.view.JigsawItemView;
import us.renbenix.april.module.jigsaw.view.JigsawMetroView;
import us.renbenix.april.module.jigsaw.view.JigsawPosterFrameImageView;
import us.renbenix.april.module.jigsaw.view.JigsawPosterIconFrame;
import us.renbenix.april.module.jigsaw.view.JigsawSpliceFrameImageView;
import us.renbenix.april.module.jigsaw.view.JigsawTextFrameImageView;
import us.renbenix.april.module.jigsaw.view.JigsawTextView;
import us.renbenix.common.log.Logger;
import us.renbenix.resource.font.PGFontAPI;

/**
 * Makes the view of each item of a collage shown on a canvas of a given size. Item rects are
 * fractions of the canvas; photos come from the ImageCache.
 */
public class JigsawItemViewMaker {
    /**
     * Paths with this prefix are read from the app's assets, all others from the file system.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";
    /**
     * Both border kinds are at most 5% of the canvas's shorter side.
     */
    private static final float BORDER_RATIO = 0.05f;
    private final Context context;
    private final int canvasWidth;
    private final int canvasHeight;
    /**
     * Stays 0 unless set; forTable sets it only for a splice layout.
     */
    private int visualWidth;
    private int visualHeight;

    private JigsawItemViewMaker(Context context, int canvasWidth, int canvasHeight) {
        this.context = context;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    public static JigsawItemViewMaker create(Context context, int width, int height) {
        return new JigsawItemViewMaker(context, width, height);
    }

    /**
     * A maker for data shown on this table: a splice keeps the table's visual size.
     */
    public static JigsawItemViewMaker forTable(Context context, JigsawPhotoTableView table, JigsawData data) {
        JigsawItemViewMaker maker = create(context, table.getTableViewWidth(), table.getTableViewHeight());
        if (data.getLayoutType() == JigsawData.JigsawLayoutType.splice) {
            maker.setVisualWidth(table.getVisualWidth());
            maker.setVisualHeight(table.getVisualHeight());
        }
        return maker;
    }

    /**
     * The largest outer border of a canvas of this size, in pixels.
     */
    public static float computeEdgeSize(int width, int height) {
        // For a 1080 by 1920 canvas the largest border is 1080 times 0.05, that is 54 pixels.
        return Math.min(width, height) * BORDER_RATIO;
    }

    /**
     * The largest border between two cells.
     */
    public static float computeInsideSize(int width, int height) {
        // Uses the same ratio as the outer border, so both maxima are equal.
        return Math.min(width, height) * BORDER_RATIO;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setVisualWidth(int visualWidth) {
        this.visualWidth = visualWidth;
    }

    public void setVisualHeight(int visualHeight) {
        this.visualHeight = visualHeight;
    }

    public int getVisualWidth() {
        return visualWidth;
    }

    public int getVisualHeight() {
        return visualHeight;
    }

    /**
     * The item's place on the canvas.
     */
    public FrameLayout.LayoutParams createLayoutParams(JigsawData.JigsawItemData itemData, JigsawData data) {
        // The data argument is not read; only the item's rect and the canvas size decide the
        // params.
        Rect rect = JigsawDataTools.toRect(canvasWidth, canvasHeight, itemData.getRectF());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        return params;
    }

    /**
     * The view of one item of the table, or null for an item type that has none.
     */
    public JigsawItemView createItemView(JigsawData.JigsawItemData itemData, JigsawData data, JigsawPhotoTableView table) {
        // Branches are tested in this order, so a type that matches more than one class takes the
        // first branch that matches.
        Rect rect = JigsawDataTools.toRect(canvasWidth, canvasHeight, itemData.getRectF());
        if (itemData instanceof MetroItemData) {
            JigsawMetroView metroView = new JigsawMetroView(context);
            metroView.setJigsawItemData(itemData);
            setBorders(metroView, itemData, data);
            // The maker itself is passed so the tile's icons and texts are sized on the same
            // canvas.
            metroView.buildItemViews(canvasWidth, canvasHeight, this, true);
            return metroView;
        }
        if (itemData instanceof PosterTextPhotoItemData) {
            PosterTextPhotoItemData textPhoto = (PosterTextPhotoItemData) itemData;
            JigsawTextFrameImageView textFrame = new JigsawTextFrameImageView(context);
            textFrame.setJigsawItemData(itemData);
            textFrame.setShapeText(textPhoto.getText());
            // The font is applied only when the path names an existing file; otherwise the view
            // keeps its default typeface.
            if (textPhoto.getFont() != null && new File(textPhoto.getFont()).isFile()) {
                textFrame.setShapeTextFont(Typeface.createFromFile(textPhoto.getFont()));
            }
            textFrame.setLayoutScroll(scrollTypeOf(data));
            // Padding is set before contentRect, which reads it, so the photo fits inside the
            // borders.
            setBorders(textFrame, itemData, data);
            textFrame.setImageData(contentRect(textFrame, rect), getPhoto(textPhoto.getUri()), false, textPhoto.getMatrix(), true);
            return textFrame;
        }
        if (itemData instanceof SplicePhotoItemData) {
            // Fresh params with zero size; createSpliceViewWithBitmap fills in the slot's size. A
            // splice slot gets no borders or table.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
            return (JigsawItemView) createSpliceView((SplicePhotoItemData) itemData, params);
        }
        if (itemData instanceof PhotoItemData) {
            PhotoItemData photo = (PhotoItemData) itemData;
            JigsawPosterFrameImageView cell = new JigsawPosterFrameImageView(context);
            cell.setJigsawItemData(itemData);
            cell.setLayoutScroll(scrollTypeOf(data));
            cell.setJigsawPhotoTableView(table);
            setBorders(cell, itemData, data);
            cell.setPhotoRect(contentRect(cell, rect), getPhoto(photo.getUri()), false, photo.getMatrix(), true);
            if (photo.getMaskPath() != null) {
                // The mask is decoded every time, and a failed read passes null.
                cell.setShapeImageSource(loadBitmap(context, photo.getMaskPath()));
            }
            return cell;
        }
        // Icon frames get only their data here; no size, bitmap or padding is set.
        if (itemData instanceof PosterIconItemData || itemData instanceof IconItemData) {
            JigsawPosterIconFrame iconFrame = new JigsawPosterIconFrame(context);
            iconFrame.setJigsawItemData(itemData);
            return iconFrame;
        }
        if (itemData instanceof TextItemData) {
            // Text is sized to the item's pixel rect on the canvas.
            return makeTextView((TextItemData) itemData, rect.width(), rect.height());
        }
        // Any other item type has no view, so callers must handle null.
        return null;
    }

    /**
     * An icon of a metro tile, placed in params.
     */
    public View createIconView(IconItemData data, RelativeLayout.LayoutParams params, boolean keepAspect) {
        place(data, params);
        ImageView imageView = new ImageView(context);
        // FIT_CENTER keeps the icon's aspect ratio inside the slot; FIT_XY stretches it to fill.
        imageView.setScaleType(keepAspect ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(loadBitmap(context, data.getIcon()));
        return imageView;
    }

    /**
     * A text of a metro tile, placed in params; its size fits the text to its slot.
     */
    public View createTextView(TextItemData data, RelativeLayout.LayoutParams params) {
        place(data, params);
        // Uses the size that place just wrote into params.
        return makeTextView(data, params.width, params.height);
    }

    /**
     * A splice slot; params get the slot's size.
     */
    public View createSpliceView(SplicePhotoItemData data, FrameLayout.LayoutParams params) {
        Rect rect = JigsawDataTools.toRect(canvasWidth, canvasHeight, data.getRectF());
        return createSpliceViewWithBitmap(data, rect, getPhoto(data.getUri()), params);
    }

    public View createSpliceViewWithBitmap(SplicePhotoItemData data, Rect rect, Bitmap bitmap) {
        return createSpliceViewWithBitmap(data, rect, bitmap, new FrameLayout.LayoutParams(0, 0));
    }

    private View createSpliceViewWithBitmap(SplicePhotoItemData data, Rect rect, Bitmap bitmap, FrameLayout.LayoutParams params) {
        // The caller's params are changed in place and set on the slot.
        params.width = rect.width();
        params.height = rect.height();
        JigsawSpliceFrameImageView slot = new JigsawSpliceFrameImageView(context);
        slot.setLayoutParams(params);
        slot.setJigsawItemData(data);
        // The photo's area starts at the slot's origin and fills it, since a splice slot has no
        // padding.
        slot.setImageData(new Rect(0, 0, rect.width(), rect.height()), bitmap, false, data.getMatrix(), true);
        return slot;
    }

    /**
     * Reads a picture from the assets (file:///android_asset/...) or from a file.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path == null) {
            return null;
        }
        if (!path.startsWith(ASSET_PREFIX)) {
            return BitmapFactory.decodeFile(path.startsWith("file://") ? path.substring("file://".length()) : path);
        }
        try (InputStream in = context.getAssets().open(path.substring(ASSET_PREFIX.length()))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.warn("JigsawItemViewMaker: cannot read " + path);
            return null;
        }
    }

    private JigsawTextView makeTextView(TextItemData data, int width, int height) {
        JigsawTextView textView = new JigsawTextView(context);
        textView.setUseFillText(data.isTextJustify());
        textView.setJigsawItemData(data);
        // Null content shows as empty text.
        textView.setText(data.getContent() == null ? "" : data.getContent());
        textView.setTextColor(data.getTextColor());
        textView.setGravity(data.getGravity());
        if (data.getFontResItem() != null) {
            Typeface typeface = PGFontAPI.getInstance().getTypeface(data.getFontResItem().guid);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        }
        if (data.getContent() != null) {
            // Note the argument order: height comes before width.
            textView.adjustTextSize(canvasWidth, canvasHeight, data, height, width);
        } else {
            // Without content the size is the shorter canvas side times the size rate, for example
            // 1080 times 0.05 gives 54 pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(canvasWidth, canvasHeight) * data.getSizeRate());
        }
        return textView;
    }

    private void place(JigsawData.JigsawItemData data, RelativeLayout.LayoutParams params) {
        Rect rect = JigsawDataTools.toRect(canvasWidth, canvasHeight, data.getRectF());
        params.width = rect.width();
        params.height = rect.height();
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
    }

    /**
     * Cells of a resizable layout resize like free ones.
     */
    private static JigsawData.JigsawLayoutType scrollTypeOf(JigsawData data) {
        // Every other layout type is passed through unchanged.
        return data.getLayoutType() == JigsawData.JigsawLayoutType.resizable ? JigsawData.JigsawLayoutType.free : data.getLayoutType();
    }

    /**
     * The outer border on sides on the table's edge, the inside border elsewhere.
     */
    private void setBorders(View view, JigsawData.JigsawItemData item, JigsawData data) {
        // Each rate is turned into pixels against its largest size from the canvas.
        int edge = JigsawViewSizes.rateToPixels(data.getEdgeRate(), computeEdgeSize(canvasWidth, canvasHeight));
        int inside = JigsawViewSizes.rateToPixels(data.getInSideRate(), computeInsideSize(canvasWidth, canvasHeight));
        // Each side gets the outer border if the item lies on that edge of the table, else the
        // inside border.
        view.setPadding(item.isLeftBorder() ? edge : inside, item.isTopBorder() ? edge : inside,
                item.isRightBorder() ? edge : inside, item.isBottomBorder() ? edge : inside);
    }

    /**
     * The padded content size: a 500 pixel wide rect with 20 left and 10 right padding gives 470.
     */
    private static Rect contentRect(View view, Rect rect) {
        return new Rect(0, 0, rect.width() - view.getPaddingLeft() - view.getPaddingRight(),
                rect.height() - view.getPaddingTop() - view.getPaddingBottom());
    }

    private static Bitmap getPhoto(Uri uri) {
        // The disk copy is preferred; the memory copy is used only when the disk lookup gives
        // null.
        Bitmap bitmap = ImageCache.getInstance().getDiskBitmap(uri);
        return bitmap != null ? bitmap : ImageCache.getInstance().getMemoryBitmap(uri);
    }
}
