/*
 * Turns a collage's width, height and layout type into pixel sizes: long-side-fixed sizes for
 * export, save and upload, sizes fitted to the screen for the editor's table and the splice
 * screens, and the smallest cell a border drag may leave. It also draws a view or the table into a
 * new ARGB bitmap, adds a url band under a picture and writes JPEG files. The screen-based sizes
 * read AppEnvironment on every call, so they follow the current screen. Every method is static and
 * keeps no state.
 */
package us.renbenix.april.module.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.glide.ImageSize;
import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.preview.model.PreviewBitmapRenderer;
import us.renbenix.common.log.Logger;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;

/**
 * Pixel sizes of a collage on screen and in the pictures made from it, and view snapshots.
 * Pictures keep the collage's aspect with their long side at a fixed size; a splice keeps its
 * width instead, since it is as long as its photos.
 */
public class BitmapComposer {
    /**
     * The long side in pixels of exported and saved pictures. getBitmapSize follows it too, so
     * poster text measured against that size changes with it.
     */
    private static final int EXPORT_SIZE = 1600;
    /**
     * The long side in pixels of uploaded pictures.
     */
    private static final int UPLOAD_SIZE = 1080;
    /**
     * The fractions of the screen's width and height that make the edit area. computeSize fits the
     * table inside this area, and computeTopMargin centres the table in its height.
     */
    private static final float EDIT_AREA_WIDTH = 0.9f;
    private static final float EDIT_AREA_HEIGHT = 0.65f;
    /**
     * The fraction of each table side that a cell must keep.
     */
    private static final float MIN_CELL = 0.1f;

    public static int[] getExportSize(JigsawData jigsawData) {
        return sizeForLongSide(jigsawData, EXPORT_SIZE);
    }

    public static int[] getSaveSize(JigsawData jigsawData) {
        return sizeForLongSide(jigsawData, EXPORT_SIZE);
    }

    public static int[] getUploadSize(JigsawData jigsawData) {
        return sizeForLongSide(jigsawData, UPLOAD_SIZE);
    }

    /**
     * The size of the exported picture, which poster texts are measured against.
     */
    public static int[] getBitmapSize(JigsawData jigsawData) {
        return getExportSize(jigsawData);
    }

    /**
     * Sets one side to longSide and scales the other to keep the aspect, rounded. Example: a 1200
     * x 900 collage with 1600 gives {1600, 1200}, and a 900 x 1200 collage gives {1200, 1600}.
     */
    private static int[] sizeForLongSide(JigsawData jigsawData, int longSide) {
        float width = jigsawData.getWidth();
        float height = jigsawData.getHeight();
        // Landscape and square collages, and every splice, take longSide as their width.
        if (jigsawData.getLayoutType() == JigsawData.JigsawLayoutType.splice || width >= height) {
            return new int[]{longSide, Math.round(longSide * height / width)};
        }
        return new int[]{Math.round(longSide * width / height), longSide};
    }

    /**
     * The table's size in the editor: as large as fits the edit area.
     */
    public static int[] computeSize(JigsawData jigsawData) {
        AppEnvironment environment = AppEnvironment.getInstance();
        float areaWidth = environment.getScreenWidth() * EDIT_AREA_WIDTH;
        float areaHeight = environment.getScreenHeight() * EDIT_AREA_HEIGHT;
        // The smaller ratio keeps both sides inside the area. Example: a 1080 x 1920 screen gives
        // a 972 x 1248 area, so a 1000 x 1000 collage scales by 0.972 to 972 x 972.
        float scale = Math.min(areaWidth / jigsawData.getWidth(), areaHeight / jigsawData.getHeight());
        return new int[]{Math.round(jigsawData.getWidth() * scale), Math.round(jigsawData.getHeight() * scale)};
    }

    /**
     * The top margin that centres a table of this height in the edit area.
     */
    public static int computeTopMargin(int tableHeight) {
        int areaHeight = Math.round(AppEnvironment.getInstance().getScreenHeight() * EDIT_AREA_HEIGHT);
        // This is half the leftover height, and never negative, so a table taller than the area
        // gets 0. Example: an area of 1248 and a table of 972 give 138.
        return Math.max(0, (areaHeight - tableHeight) / 2);
    }

    /**
     * The splice canvas on the prepare screen: the screen width less a row's two icon columns, as
     * tall as the photos make it.
     */
    public static int[] computeCanvasSize(JigsawData jigsawData) {
        // The width loses one icon column on each side, and the height follows the photos' aspect.
        int width = AppEnvironment.getInstance().getScreenWidth()
                - 2 * AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.splice_prepare_icon_width);
        return new int[]{width, Math.round(width * jigsawData.getHeight() / jigsawData.getWidth())};
    }

    /**
     * The splice in the editor: the screen width, as tall as the photos make it.
     */
    public static int[] computeScreenSize(JigsawData jigsawData) {
        int width = AppEnvironment.getInstance().getScreenWidth();
        return new int[]{width, Math.round(width * jigsawData.getHeight() / jigsawData.getWidth())};
    }

    /**
     * The smallest cell a border drag may leave.
     */
    public static float[] getCellSize(int tableWidth, int tableHeight) {
        // Example: a 1000 x 800 table gives {100, 80}.
        return new float[]{tableWidth * MIN_CELL, tableHeight * MIN_CELL};
    }

    /**
     * The table as the editor shows it, at the table's size: the picture the share screen starts
     * from.
     */
    public static Bitmap compose(JigsawTouchTableView tableView) {
        // The sizes come from the table view's own table width and height. Each is at least 1,
        // because createBitmap rejects a side of zero.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, tableView.getTableViewWidth()),
                Math.max(1, tableView.getTableViewHeight()), Bitmap.Config.ARGB_8888);
        tableView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The collage drawn at the given size through the views that show it, with the photos the
     * image cache holds.
     */
    public static Bitmap compose(JigsawData jigsawData, int width, int height, PGEditCoreAPI editCoreApi,
                                 Activity activity) {
        return new PreviewBitmapRenderer(activity).renderBitmap(new ImageSize(width, height), jigsawData);
    }

    public static Bitmap createBitmap(View view) {
        // Gives the same result as captureView.
        return captureView(view);
    }

    public static Bitmap captureView(View view) {
        // Each side is at least 1, so a view that has not been laid out still gets a bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The picture to share for a puzzle-together upload: the picture above a band that shows the
     * page's url, made smaller where it would not fit the width.
     */
    public static Bitmap createShareBitmap(String url, Context context, Bitmap bitmap) {
        // The band is a tenth of the picture's width and at least 1 pixel. Example: a 1080-wide
        // picture gets a 108-pixel band, text at size 43.2 and a baseline 70.2 pixels into the
        // band.
        int band = Math.max(1, bitmap.getWidth() / 10);
        Bitmap share = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + band, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(share);
        // White fills the band, and the picture covers the rest.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(band * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The url may take up to 90% of the width.
        float room = bitmap.getWidth() * 0.9f;
        if (paint.measureText(url) > room) {
            // Scales the size by the ratio of room to the measured width. Text width grows roughly
            // in proportion to text size, so the url then about fits.
            paint.setTextSize(paint.getTextSize() * room / paint.measureText(url));
        }
        // The CENTER align centres the text on this x, and the y is the text's baseline.
        canvas.drawText(url, bitmap.getWidth() / 2f, bitmap.getHeight() + band * 0.65f, paint);
        return share;
    }

    /**
     * Writes a JPEG; a failure is logged.
     */
    public static void saveBitmap(Bitmap bitmap, int quality, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Creates any missing folders. If that fails, opening the stream below throws, and the
        // catch logs it.
        if (parent != null) {
            parent.mkdirs();
        }
        // try-with-resources closes the stream on every path.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Logger.error("saveBitmap " + path + ": " + e.getMessage());
        }
    }
}
