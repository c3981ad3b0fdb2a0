/*
 * Rebuilds, rescales and adjusts collage layout data (JigsawData) so a layout shown in one view
 * can be reproduced at another pixel size, and fits photo matrices so each picture covers its
 * cell. In the snapshot path, createJigsawData and createJigsawDataWithCopy walk a table view's
 * item views, copyItemDataFromView clones each item, and mapBitmapMatrix remaps each photo's
 * matrix into the target size; watermarks are then collected and nearly touching edges are snapped
 * together. Item rects are fractions of the whole layout, and toRect turns them into pixel rects.
 * The matrix helpers scale and translate a bitmap so it covers a target area, and the splice
 * helpers build vertical stacks from the uris held in the shared ImageCache.
 */
package us.renbenix.april.module.jigsaw.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.renbenix.april.appbase.AppConfig;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.edit.b.ShapeWatermark;
import us.renbenix.april.module.edit.b.TextWatermark;
import us.renbenix.april.module.edit.b.Watermark;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.SpliceRatioType;
import us.renbenix.april.module.jigsaw.util.JigsawViewSizes;
import us.renbenix.april.module.jigsaw.data.item.IconItemData;
import us.renbenix.april.module.jigsaw.data.item.MetroItemData;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.PosterIconItemData;
import us.renbenix.april.module.jigsaw.data.item.PosterTextPhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.ShapeItemData;
import us.renbenix.april.module.jigsaw.data.item.SplicePhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.TextItemData;
import us.renbenix.april.module.jigsaw.data.item.WatermarkTextItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawPhotoTableView;
import us.renbenix.april.module.jigsaw.view.ImageItemView;
import us.renbenix.april.module.jigsaw.view.JigsawItemView;
import us.renbenix.april.module.jigsaw.view.JigsawMetroView;
import us.renbenix.april.module.jigsaw.view.JigsawPosterIconFrame;
import us.renbenix.april.module.jigsaw.view.JigsawTextView;
import us.renbenix.april.module.preview.sizing.PreviewSizes;
import us.renbenix.april.module.util.MatrixFlipUtils;
import us.renbenix.common.log.Logger;

/**
 * 对JigsawData的一些操作
 */
public class JigsawDataTools {


    /**
     * item拷贝，拷贝对象是JigsawItemView
     *
     * @param sourceJigsawItemView 源JigsawItemView
     * @param srcViewWidth         源View宽度
     * @param srcViewHeight        源View高度
     * @param destViewWidth        目标View宽度
     * @param destViewHeight       目标View高度
     * @param originalBitmapMap    原图
     * @param waterBitmapMap       当前图
     * @param snapshot             是否为快照
     * @param fitScreen            是否填屏
     * @return item
     */
    public static JigsawData.JigsawItemData copyItemDataFromView(JigsawItemView sourceJigsawItemView, int srcViewWidth, int srcViewHeight,
                                                                 int destViewWidth, int destViewHeight,
                                                                 Map<Uri, Bitmap> originalBitmapMap,
                                                                 Map<Uri, Bitmap> waterBitmapMap, boolean snapshot, boolean fitScreen,
                                                                 JigsawData.JigsawLayoutType layoutType) {
        // Each branch below builds result from itemData.clone() or a new object, so the setters
        // further down change that result rather than the item attached to the view.
        JigsawData.JigsawItemData itemData = sourceJigsawItemView.getJigsawItemData();
        JigsawData.JigsawItemData result;
        // The unconditional cast requires the item view's layout params to be MarginLayoutParams;
        // their margins and size are read at the end to rebuild the fractional rect of photo and
        // metro items.
        ViewGroup.MarginLayoutParams srcMarginLayoutParams = (ViewGroup.MarginLayoutParams) sourceJigsawItemView.getView().getLayoutParams();

        if (itemData instanceof PhotoItemData) {
            // A PhotoItemData item is taken to be shown by an ImageItemView; its current matrix
            // places the source bitmap inside the item view's own coordinates.
            Matrix targetMatrix = ((ImageItemView) sourceJigsawItemView).getCurrentMatrix();

            // 源item View的实际宽度、高度
            int srcItemWidth = JigsawViewSizes.getViewWidth(sourceJigsawItemView);
            int srcItemHeight = JigsawViewSizes.getViewHeight(sourceJigsawItemView);

            // Each side of the item is scaled by the same ratio as the whole view and rounded to a
            // whole pixel, e.g. an item 300 wide in a 600-wide view becomes 600 for a 1200-wide
            // target.
            float destWidth = Math.round(srcItemWidth * (float) destViewWidth / srcViewWidth);
            float destHeight = Math.round(srcItemHeight * (float) destViewHeight / srcViewHeight);
            // mapBitmapMatrix reads this bitmap's pixel size together with targetMatrix, so this
            // choice decides which bitmap the matrix is taken to refer to; a snapshot of an item
            // flagged small reads it from the memory cache instead of the original map.
            Bitmap srcBitmap = originalBitmapMap.get(((PhotoItemData) itemData).getUri());

            if (snapshot && ((PhotoItemData) itemData).isSmall()) {//使用小图做快照
                srcBitmap = ImageCache.getInstance().getMemoryBitmap(((PhotoItemData) itemData).getUri());
            }
            Bitmap waterBitmap = waterBitmapMap.get(((PhotoItemData) itemData).getUri());

            // A missing entry in the current-bitmap map falls back to the memory cache and marks
            // the copy as small; if both bitmaps end up null, mapBitmapMatrix returns an identity
            // matrix.
            boolean small = false;
            if (waterBitmap == null) {
                Logger.debug("currentBitmap is null");
                small = true;
                waterBitmap = ImageCache.getInstance().getMemoryBitmap(((PhotoItemData) itemData).getUri());
            }
            PhotoItemData photoItemData = (PhotoItemData) itemData.clone();
            // The view matrix is retargeted from the source item size and bitmap to the
            // destination item size and the bitmap that will be drawn, with an optional fit that
            // removes blank strips.
            Matrix mappedMatrix = mapBitmapMatrix(srcItemWidth, srcItemHeight, srcBitmap, targetMatrix, destWidth, destHeight, waterBitmap,
                    fitScreen);
            photoItemData.setMatrix(mappedMatrix);
            photoItemData.setSmall(small);
            result = photoItemData;

            Logger.debug("add,small:" + small + "," + photoItemData.getUri());
            // Only in debug builds and only on the main thread, because a Toast needs a thread
            // with a Looper; copies made on a worker thread just log.
            if (AppConfig.debugMode && small) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast toast = Toast.makeText(AppEnvironment.getInstance().getAppContext(),
                            "\u6ca1\u6709\u83b7\u53d6\u5230\u5927\u56fe", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } else if (itemData instanceof TextItemData) {
            // The content is taken from the live text view so text edited on screen is carried
            // into the copy; other view types keep the cloned content.
            TextItemData textItemData = ((TextItemData) itemData).clone();
            if (sourceJigsawItemView instanceof JigsawTextView) {
                textItemData.setContent(((JigsawTextView) sourceJigsawItemView).getText().toString());
            }
            result = textItemData;
        } else if (itemData instanceof IconItemData) {
            result = itemData.clone();
        } else if (itemData instanceof PosterIconItemData) {
            // The icon's translation, rotation and scale are read back from the frame so any
            // on-screen adjustment is stored in the copy.
            PosterIconItemData posterIconItemData = ((PosterIconItemData) itemData).clone();
            if (sourceJigsawItemView instanceof JigsawPosterIconFrame) {
                JigsawPosterIconFrame posterIconFrame = (JigsawPosterIconFrame) sourceJigsawItemView;
                posterIconItemData.setTranslateX(posterIconFrame.getIconTranslationX());
                posterIconItemData.setTranslateY(posterIconFrame.getIconTranslationY());
                posterIconItemData.setRotation(posterIconFrame.getIconRotation());
                posterIconItemData.setScale(posterIconFrame.getIconScale());
            }
            result = posterIconItemData;
        } else if (itemData instanceof MetroItemData) {
            MetroItemData metroItemData = ((MetroItemData) itemData).clone();
            // The cast is unconditional, so a MetroItemData item must be shown by a
            // JigsawMetroView or a ClassCastException is thrown.
            updateMetroItemTransform((JigsawMetroView) sourceJigsawItemView, metroItemData);
            result = metroItemData;
        } else {
            // Any item type not listed above becomes a bare JigsawItemData that carries only the
            // id set next.
            result = new JigsawData.JigsawItemData();
        }

        result.setId(itemData.getId());
        // Photo and metro items get their rect rebuilt from the view's margins as fractions of the
        // source view, e.g. leftMargin 150 and width 300 in a 600-wide view give left 0.25 and
        // right 0.75. In a resizable layout, an edge that already lay at 0 or 1 is pinned there
        // exactly instead of being recomputed from integer margins. Text, icon and poster items
        // keep their cloned rect.
        if (result instanceof PhotoItemData || result instanceof MetroItemData) {
            RectF sourceItemRectF = new RectF();
            if (itemData.getRectF().left == 0 && layoutType == JigsawData.JigsawLayoutType.resizable) {
                sourceItemRectF.left = 0;
            } else {
                sourceItemRectF.left = (float) srcMarginLayoutParams.leftMargin / srcViewWidth;
            }
            if (itemData.getRectF().top == 0 && layoutType == JigsawData.JigsawLayoutType.resizable) {
                sourceItemRectF.top = 0;
            } else {
                sourceItemRectF.top = (float) srcMarginLayoutParams.topMargin / srcViewHeight;
            }
            if (itemData.getRectF().right == 1 && layoutType == JigsawData.JigsawLayoutType.resizable) {
                sourceItemRectF.right = 1;
            } else {
                sourceItemRectF.right = sourceItemRectF.left + (float) srcMarginLayoutParams.width / srcViewWidth;
            }
            if (itemData.getRectF().bottom == 1 && layoutType == JigsawData.JigsawLayoutType.resizable) {
                sourceItemRectF.bottom = 1f;
            } else {
                sourceItemRectF.bottom = sourceItemRectF.top + (float) srcMarginLayoutParams.height / srcViewHeight;
            }
            result.setRectF(sourceItemRectF);
        }
        return result;
    }

    /**
     * item拷贝，拷贝对象是item数据
     *
     * @param sourceItemData    源item
     * @param srcViewWidth      源view宽度
     * @param srcViewHeight     源View高度
     * @param destViewWidth     目标View宽度
     * @param destViewHeight    目标View高度
     * @param originalBitmapMap 原图
     * @param waterBitmapMap    当前图
     * @param snapshot          是否为快照
     * @param fitScreen         是否填屏
     * @return item
     */
    public static JigsawData.JigsawItemData copyItemData(JigsawData.JigsawItemData sourceItemData, int srcViewWidth, int srcViewHeight,
                                                         int destViewWidth, int destViewHeight,
                                                         Map<Uri, Bitmap> originalBitmapMap,
                                                         Map<Uri, Bitmap> waterBitmapMap, boolean snapshot, boolean fitScreen) {
        // Works from data alone: the source and destination cell sizes both come from toRect on
        // the same fractional rect, e.g. a rect 0.5 wide is 300 pixels in a 600-wide view and 600
        // in a 1200-wide one.
        JigsawData.JigsawItemData result;
        if (sourceItemData instanceof PhotoItemData) {
            Rect srcRect = JigsawDataTools.toRect(srcViewWidth, srcViewHeight, sourceItemData.getRectF());
            float srcWidth = srcRect.width();
            float srcHeight = srcRect.height();
            Rect targetRect = JigsawDataTools.toRect(destViewWidth, destViewHeight, sourceItemData.getRectF());
            float destWidth = targetRect.width();
            float destHeight = targetRect.height();
            Bitmap srcBitmap = originalBitmapMap.get(((PhotoItemData) sourceItemData).getUri());
            // Same bitmap choice as copyItemDataFromView: a small item in a snapshot reads its
            // source bitmap from the memory cache.
            if (snapshot && ((PhotoItemData) sourceItemData).isSmall()) {//使用小图做快照
                srcBitmap = ImageCache.getInstance().getMemoryBitmap(((PhotoItemData) sourceItemData).getUri());
            }
            Bitmap waterBitmap = waterBitmapMap.get(((PhotoItemData) sourceItemData).getUri());
            boolean small = false;
            if (waterBitmap == null) {
                Logger.debug("currentBitmap is null");
                small = true;
                waterBitmap = ImageCache.getInstance().getMemoryBitmap(((PhotoItemData) sourceItemData).getUri());
            }
            PhotoItemData photoItemData = (PhotoItemData) sourceItemData.clone();
            // The item's stored matrix takes the place of a view's current matrix; the rest of the
            // remapping matches copyItemDataFromView.
            Matrix mappedMatrix = mapBitmapMatrix(srcWidth, srcHeight, srcBitmap, ((PhotoItemData) sourceItemData).getMatrix(), destWidth, destHeight, waterBitmap, fitScreen);
            photoItemData.setMatrix(mappedMatrix);
            photoItemData.setSmall(small);
            result = photoItemData;

            Logger.debug("add,small:" + small + "," + photoItemData.getUri());
            if (AppConfig.debugMode && small) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast toast = Toast.makeText(AppEnvironment.getInstance().getAppContext(),
                            "\u6ca1\u6709\u83b7\u53d6\u5230\u5927\u56fe", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } else if (sourceItemData instanceof TextItemData) {
            // With no view to read from, text, icon, poster icon and metro items are cloned as
            // they are.
            TextItemData textItemData = ((TextItemData) sourceItemData).clone();
            result = textItemData;
        } else if (sourceItemData instanceof IconItemData) {
            result = sourceItemData.clone();
        } else if (sourceItemData instanceof PosterIconItemData) {
            PosterIconItemData posterIconItemData = ((PosterIconItemData) sourceItemData).clone();
            result = posterIconItemData;
        } else if (sourceItemData instanceof MetroItemData) {
            MetroItemData metroItemData = ((MetroItemData) sourceItemData).clone();
            result = metroItemData;
        } else {
            result = new JigsawData.JigsawItemData();
        }
        result.setId(sourceItemData.getId());

        // Photo, metro and icon results get their own RectF holding the source item's four values;
        // other types keep whatever their clone carries.
        if (result instanceof PhotoItemData || result instanceof MetroItemData || result instanceof IconItemData) {
            RectF sourceItemRectF = new RectF();
            sourceItemRectF.left = sourceItemData.getRectF().left;
            sourceItemRectF.top = sourceItemData.getRectF().top;
            sourceItemRectF.right = sourceItemData.getRectF().right;
            sourceItemRectF.bottom = sourceItemData.getRectF().bottom;
            result.setRectF(sourceItemRectF);
        }
        return result;
    }

    /**
     * A copy of the data for a view of another size: every item is copied with copyItemData, so
     * photo matrices are remapped to the new cell sizes.
     */
    public static JigsawData cloneScaledData(JigsawData source, int srcViewWidth, int srcViewHeight, int destViewWidth,
                                             int destViewHeight, Map<Uri, Bitmap> originalBitmapMap, Map<Uri, Bitmap> waterBitmapMap) {
        // The background texture scale follows the width ratio, e.g. 1.0 with a 600-wide source
        // and 1200-wide target becomes 2.0.
        JigsawData result = source.clone();
        result.setBgTextureScale(source.getBgTextureScale() * destViewWidth / srcViewWidth);
        // Both the inner gap rate and the edge rate are zero when cells meet with no spacing, and
        // in that case each remapped photo is also fitted to cover its whole cell.
        boolean fitScreen = result.getInSideRate() == 0 && result.getEdgeRate() == 0;
        List<JigsawData.JigsawItemData> dataList = new ArrayList<>();
        for (JigsawData.JigsawItemData itemData : source.getJigsawItemDataList()) {
            dataList.add(copyItemData(itemData, srcViewWidth, srcViewHeight, destViewWidth, destViewHeight,
                    originalBitmapMap, waterBitmapMap, false, fitScreen));
        }
        result.setJigsawItemDataList(dataList);
        return result;
    }

    /**
     * 计算Metro元素位置，按本元素的实际图形的大小转换成比例，保存至数据中。
     *
     * @param metroItemView 建造Metro View
     * @param metroItemData Metro item数据
     */
    public static void updateMetroItemTransform(JigsawMetroView metroItemView, MetroItemData metroItemData) {
        // Reads screen positions, so the view and its inner layout must already be laid out and
        // attached. The offset between the inner layout's scaled centre and the padded content
        // centre, minus half the total padding, is stored as a fraction of the layout size.
        // Example: view at x 100, width 400, padding 20 each side gives a content centre of 300;
        // inner layout at x 150, width 200, scale 1 gives a centre of 250; −50 − 20 = −70, and −70
        // / 400 = −0.175.
        ViewGroup.LayoutParams layoutParams = metroItemView.getLayoutParams();
        // 缩放比例以长宽的最小值为基准
        int minSize = Math.min(layoutParams.width, layoutParams.height);

        // 计算元素中心点坐标
        int[] fromScreenItemCenterXY = new int[2];
        // getLocationOnScreen fills the view's top-left corner; the padding and half of the inner
        // width are added to it below to reach the content centre.
        metroItemView.getLocationOnScreen(fromScreenItemCenterXY);

        float fromScreenRoundCenterX = fromScreenItemCenterXY[0] + metroItemView.getPaddingLeft() + (layoutParams.width - metroItemView
                .getPaddingLeft() - metroItemView.getPaddingRight()) / 2f;
        float fromScreenRoundCenterY = fromScreenItemCenterXY[1] + metroItemView.getPaddingTop() + (layoutParams.height - metroItemView
                .getPaddingTop() - metroItemView.getPaddingBottom()) / 2f;

        // 建造的本元素的中点
        int[] buildItemCenterXY = new int[2];
        metroItemView.getRelativeLayout().getLocationOnScreen(buildItemCenterXY);

        // The inner layout's width is multiplied by its scaleX, so its drawn size counts, not its
        // laid-out size.
        float buildItemCenterX = (buildItemCenterXY[0] + metroItemView.getRelativeLayout().getWidth() * metroItemView.getRelativeLayout()
                .getScaleX() / 2f);
        float buildItemCenterY = (buildItemCenterXY[1] + metroItemView.getRelativeLayout().getHeight() * metroItemView.getRelativeLayout()
                .getScaleY() / 2f);
        float translateX = buildItemCenterX - fromScreenRoundCenterX;
        float translateY = buildItemCenterY - fromScreenRoundCenterY;
        // Both arguments are negative padding sums, so each offset is minus half of the horizontal
        // or vertical padding.
        float[] offsets = halfSizes(-metroItemView.getPaddingLeft() - metroItemView.getPaddingRight(), -metroItemView.getPaddingTop() -
                metroItemView.getPaddingBottom());
        translateX += offsets[0];
        translateY += offsets[1];

        metroItemData.setTranslateX(translateX / layoutParams.width);
        metroItemData.setTranslateY(translateY / layoutParams.height);
        // The scale is the inner layout's drawn width over the shorter side of the item, e.g. 200
        // × 1.5 / 400 = 0.75.
        metroItemData.setScale(metroItemView.getRelativeLayout().getWidth() * metroItemView.getRelativeLayout().getScaleX() / minSize);
    }

    /**
     * 返回宽高各自的一半
     */
    public static float[] halfSizes(float width, float height) {
        // Callers pass negative sums of paddings or border widths here, which turns the halves
        // into centre offsets.
        return new float[]{width / 2, height / 2};
    }

    /**
     * 重新计算Metro外边框位置
     *
     * @param jigsawData 拼图数据源
     */
    public static void updateBorderTranslation(JigsawData jigsawData) {
        // Only the metro item found by JigsawFactory.findMetroItem changes; if none is found, the
        // data is left untouched.
        MetroItemData centroidItem = JigsawFactory.findMetroItem(jigsawData);
        if (centroidItem != null) {
            // 以1000x1000为基准计算边框像素
            float baseEdge = JigsawItemViewMaker.computeEdgeSize(1000, 1000);
            float baseInSide = JigsawItemViewMaker.computeInsideSize(1000, 1000);
            // Each side uses the outer edge width when the item touches that border, otherwise the
            // inner gap width; rateToPixels turns the chosen rate into an int pixel count at the
            // base size.
            int leftOffset = centroidItem.isLeftBorder() ? JigsawViewSizes.rateToPixels(jigsawData.getEdgeRate(), baseEdge)
                    : JigsawViewSizes.rateToPixels(jigsawData.getInSideRate(), baseInSide);
            int topOffset = centroidItem.isTopBorder() ? JigsawViewSizes.rateToPixels(jigsawData.getEdgeRate(), baseEdge)
                    : JigsawViewSizes.rateToPixels(jigsawData.getInSideRate(), baseInSide);
            int widthOffset = centroidItem.isRightBorder() ? JigsawViewSizes.rateToPixels(jigsawData.getEdgeRate(), baseEdge)
                    : JigsawViewSizes.rateToPixels(jigsawData.getInSideRate(), baseInSide);
            int heightOffset = centroidItem.isBottomBorder() ? JigsawViewSizes.rateToPixels(jigsawData.getEdgeRate(), baseEdge)
                    : JigsawViewSizes.rateToPixels(jigsawData.getInSideRate(), baseInSide);
            // Translation is minus half of the opposite-side sums, as a fraction of the item's
            // base-size width or height. Example: left edge 30 and right gap 10 give −20; with a
            // rect width of 0.5 that is −20 / 500 = −0.04.
            float[] sizes = halfSizes(-leftOffset - widthOffset, -topOffset - heightOffset);
            centroidItem.setTranslateX((sizes[0]) / (1000 * centroidItem.getRectF().width()));
            centroidItem.setTranslateY((sizes[1]) / (1000 * centroidItem.getRectF().height()));
        }
    }

    /**
     * 计算图片缩放到让其宽高能充满View
     *
     * @param srcBitmap  源bitmap
     * @param matrix     map矩阵
     * @param viewWidth  view宽度
     * @param viewHeight view高度
     * @return matrix
     */
    public static Matrix coverMatrix(Bitmap srcBitmap, Matrix matrix, float viewWidth, float viewHeight) {
        // Maps the bitmap's bounds through a copy of the given matrix; the argument matrix itself
        // is not modified.
        RectF initialRectF = new RectF();
        initialRectF.right = srcBitmap.getWidth();
        initialRectF.bottom = srcBitmap.getHeight();

        // 调整到不留白边
        Matrix oldMatrix = new Matrix();
        oldMatrix.set(matrix);
        RectF newRectF = new RectF();
        oldMatrix.mapRect(newRectF, initialRectF);
        float scale = 0f;
        // The scale is the larger ratio needed to make the mapped image at least as wide and as
        // tall as the view; it stays 0 if the image already covers both.
        if (newRectF.width() < viewWidth) {
            scale = Math.max(scale, viewWidth / newRectF.width());
        }
        if (newRectF.height() < viewHeight) {
            scale = Math.max(scale, viewHeight / newRectF.height());
        }
        // A 5% enlargement is added on top, and an image that already covered the view is enlarged
        // by 1.05 alone. Example: a mapped size of 200×100 in a 300×300 view gives max(1.5, 3) =
        // 3, then 3.15.
        scale *= 1.05f;
        if (scale == 0) {
            scale = 1.05f;
        }
        float translateX = 0f;
        float translateY = 0f;
        // Scaling is tried on a separate matrix to measure where the image lands before choosing a
        // translation; postScale without a pivot scales about the origin, so the image's position
        // also moves.
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.set(oldMatrix);
        if (scale != 0) {
            scaleMatrix.postScale(scale, scale);
        }
        RectF scaleRectF = new RectF();
        scaleMatrix.mapRect(scaleRectF, initialRectF);
        // If the scaled image's right edge lies left of the view's right edge, it is shifted so it
        // ends 2 pixels past that edge; otherwise, if its left edge lies inside the view, it is
        // shifted to start 2 pixels before the left edge. Vertical placement follows the same
        // rule.
        if (scaleRectF.left < viewWidth - scaleRectF.width()) {
            translateX = viewWidth - scaleRectF.width() - scaleRectF.left + 2;
        } else if (scaleRectF.left > 0) {
            translateX = -scaleRectF.left - 2;
        }
        if (scaleRectF.top < viewHeight - scaleRectF.height()) {
            translateY = viewHeight - scaleRectF.height() - scaleRectF.top + 2;
        } else if (scaleRectF.top > 0) {
            translateY = -scaleRectF.top - 2;
        }
        // The scale and translation measured on the trial matrix are applied to the working copy,
        // which is returned.
        if (scale != 0) {
            oldMatrix.postScale(scale, scale);
        }
        oldMatrix.postTranslate(translateX, translateY);
        return oldMatrix;
    }

    /**
     * 矩阵是否带有负的缩放/倾斜值，或图片中心偏离View中心
     */
    public static boolean needsAdjustment(Matrix matrix, Bitmap bitmap, float viewWidth, float viewHeight) {
        // True when any scale or skew value is negative, or when the mapped bitmap's centre is not
        // within 1 pixel of the view's centre; adjustMatrix uses this to choose between keeping
        // and rebuilding a matrix.
        return isFlippedOrRotated(matrix) || isOffCenter(matrix, bitmap, viewWidth, viewHeight);
    }

    private static boolean isFlippedOrRotated(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Indexes 0 and 4 are the Matrix x and y scale and 1 and 3 are the skews; a mirror makes a
        // scale negative, and a 90° rotation makes one skew negative.
        return values[0] < 0 || values[4] < 0 || values[1] < 0 || values[3] < 0;
    }

    private static boolean isOffCenter(Matrix matrix, Bitmap bitmap, float viewWidth, float viewHeight) {
        RectF initialRectF = new RectF();
        initialRectF.right = bitmap.getWidth();
        initialRectF.bottom = bitmap.getHeight();
        RectF mappedRectF = new RectF();
        matrix.mapRect(mappedRectF, initialRectF);
        // The test is written as negations of strict bounds, so a centre exactly 1 pixel off, or a
        // NaN centre from an empty bitmap, counts as off centre.
        return !(mappedRectF.centerX() > viewWidth / 2f - 1) || !(mappedRectF.centerX() < viewWidth / 2f + 1)
                || !(mappedRectF.centerY() > viewHeight / 2f - 1) || !(mappedRectF.centerY() < viewHeight / 2f + 1);
    }

    /**
     * Fill类型计算图片适应View布局
     *
     * @param oldBitmap srcBitmap
     * @param newBitmap currentBitmap
     * @param matrix    initMatrix
     * @param viewWidth 目标View宽度
     * @param viewHeight 目标View高度
     * @return 执行fill后的矩阵
     */
    public static Matrix adjustMatrix(Bitmap oldBitmap, Bitmap newBitmap, Matrix matrix, float viewWidth, float viewHeight) {
        // oldBitmap is the bitmap the matrix was built for and newBitmap replaces it. A flipped,
        // skewed or off-centre matrix is kept and adjusted; a centred, unflipped one is replaced
        // by a fresh centred cover fit.
        if (needsAdjustment(matrix, oldBitmap, viewWidth, viewHeight)) {
            // Per-axis ratio of old to new pixel size, e.g. 500×400 to 1000×800 gives 0.5 and 0.5.
            float scaleX = oldBitmap.getWidth() / (float) newBitmap.getWidth();
            float scaleY = oldBitmap.getHeight() / (float) newBitmap.getHeight();
            Matrix newMatrix = new Matrix(matrix);
            float newScale = 1.0f;
            // A larger replacement (ratio below 1) is shrunk by the smaller ratio so it maps to
            // about the same on-screen size; a smaller replacement is left unscaled here, and
            // fillMatrix enlarges it if it leaves gaps.
            if (scaleX < 1.0f || scaleY < 1.0f) {
                newScale = Math.min(scaleX, scaleY);
            }
            newMatrix.postScale(newScale, newScale);
            return fillMatrix(newBitmap, newMatrix, viewWidth, viewHeight);
        } else {
            // Starts from an identity matrix so fitBitmapToView's centring arithmetic holds.
            Matrix newMatrix = new Matrix();
            fitBitmapToView(viewWidth, viewHeight, newBitmap, newMatrix);
            return newMatrix;
        }
    }

    /**
     * Fill类型计算图片适应View布局
     *
     * @param newBitmap 起始bitmap
     * @param newMatrix    initMatrix
     * @param viewWidth 目标View宽度
     * @param viewHeight 目标View高度
     * @return 执行fill后的矩阵
     */
    public static Matrix fillMatrix(Bitmap newBitmap, Matrix newMatrix, float viewWidth, float viewHeight) {
        // Works like coverMatrix but without the extra 5% and the 2-pixel overlap: it enlarges the
        // image just enough to cover the view, then shifts it so no blank strip remains.
        RectF initialRectF = new RectF();
        initialRectF.right = newBitmap.getWidth();
        initialRectF.bottom = newBitmap.getHeight();

        // 调整到不留白边
        Matrix oldMatrix = new Matrix();
        oldMatrix.set(newMatrix);
        RectF newRectF = new RectF();
        oldMatrix.mapRect(newRectF, initialRectF);
        float scale = 0f;
        // Example: a mapped size of 200×150 in a 300×300 view needs 1.5 horizontally and 2
        // vertically, so the scale is 2.
        if (newRectF.width() < viewWidth) {
            scale = Math.max(scale, viewWidth / newRectF.width());
        }
        if (newRectF.height() < viewHeight) {
            scale = Math.max(scale, viewHeight / newRectF.height());
        }
        float translateX = 0f;
        float translateY = 0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.set(oldMatrix);
        if (scale != 0) {
            scaleMatrix.postScale(scale, scale);
        }
        RectF scaleRectF = new RectF();
        scaleMatrix.mapRect(scaleRectF, initialRectF);
        // If the right edge falls short of the view, the image is moved right by the shortfall;
        // otherwise, if the left edge is inside the view, it is moved left to 0. Vertical
        // placement follows the same rule.
        if (scaleRectF.left < viewWidth - scaleRectF.width()) {
            translateX = viewWidth - scaleRectF.width() - scaleRectF.left;
        } else if (scaleRectF.left > 0) {
            translateX = -scaleRectF.left;
        }
        if (scaleRectF.top < viewHeight - scaleRectF.height()) {
            translateY = viewHeight - scaleRectF.height() - scaleRectF.top;
        } else if (scaleRectF.top > 0) {
            translateY = -scaleRectF.top;
        }
        if (scale != 0) {
            oldMatrix.postScale(scale, scale);
        }
        oldMatrix.postTranslate(translateX, translateY);
        // A final measurement of the transformed bounds feeds a second set of edge corrections,
        // each added with postTranslate.
        RectF finalRectF = new RectF();
        oldMatrix.mapRect(finalRectF, initialRectF);
        if (finalRectF.left > 0) {
            oldMatrix.postTranslate(-finalRectF.left, 0);
        }
        if (finalRectF.left < viewWidth - finalRectF.width()) {
            oldMatrix.postTranslate(viewWidth - finalRectF.width() - finalRectF.left, 0);
        }
        if (finalRectF.top > 0) {
            oldMatrix.postTranslate(0, -finalRectF.top);
        }
        if (finalRectF.top < viewHeight - finalRectF.height()) {
            oldMatrix.postTranslate(0, viewHeight - finalRectF.height() - finalRectF.top);
        }
        return oldMatrix;
    }


    /**
     * 图片缩放
     *
     * @param oldItemWidth  源View的宽度
     * @param oldItemHeight 源View的高度
     * @param srcBitmap     源bitmap
     * @param srcMatrix     源矩阵
     * @param stickerWidth  目标View的宽度
     * @param stickerHeight 目标View的高度
     * @param bitmap        目标bitmap
     * @param fitScreen     是否填屏
     * @return 调整后的矩阵
     */
    public static Matrix mapBitmapMatrix(float oldItemWidth, float oldItemHeight, Bitmap srcBitmap, Matrix srcMatrix, float stickerWidth,
                                         float stickerHeight, Bitmap bitmap,
                                         boolean fitScreen) {
        // Retargets srcMatrix, which places srcBitmap in an item of oldItemWidth × oldItemHeight,
        // so that it places bitmap in an item of stickerWidth × stickerHeight at the same relative
        // spot and size.
        Matrix matrix = new Matrix();
        float translateX = 0;
        float translateY = 0;

        // With either bitmap missing, an identity matrix is returned and the photo is drawn
        // unscaled at the cell's top-left.
        if (srcBitmap == null || bitmap == null) {
            Logger.debug("jigsawDataTools newbitmap is null");
            return matrix;
        }

        RectF newJigsawItemRectF = new RectF();
        RectF initialRectF = new RectF();
        initialRectF.right = srcBitmap.getWidth();
        initialRectF.bottom = srcBitmap.getHeight();
        // Where the old matrix put the source bitmap's top-left corner, scaled by the item size
        // ratio, e.g. left −50 in a 300-wide item becomes −100 in a 600-wide one.
        srcMatrix.mapRect(newJigsawItemRectF, initialRectF);

        translateX = newJigsawItemRectF.left / oldItemWidth * stickerWidth;
        translateY = newJigsawItemRectF.top / oldItemHeight * stickerHeight;

        // Scaling the new bitmap by source size over new size first lets srcMatrix, which was
        // built for srcBitmap's pixels, apply unchanged; e.g. a 2000×1000 source with a 1000×500
        // current bitmap gives 2 and 2.
        float widthScale = (float) (srcBitmap.getWidth()) / bitmap.getWidth();
        float heightScale = (float) (srcBitmap.getHeight()) / bitmap.getHeight();
        matrix.postScale(widthScale, heightScale);
        matrix.postConcat(srcMatrix);

        // Width and height ratios are applied separately, so the image stretches unevenly if the
        // two items differ in aspect ratio; the pivot's shift is overridden by the translation
        // below.
        matrix.postScale(stickerWidth / oldItemWidth, stickerHeight / oldItemHeight, oldItemWidth / 2, oldItemHeight / 2);

        RectF newRectf = new RectF();
        RectF newInitialRectF = new RectF();
        newInitialRectF.right = bitmap.getWidth();
        newInitialRectF.bottom = bitmap.getHeight();
        matrix.mapRect(newRectf, newInitialRectF);

        // Moves the new bitmap's mapped top-left onto the scaled old top-left computed above.
        matrix.postTranslate(translateX - newRectf.left, translateY - newRectf.top);
        // With no spacing between cells, the matrix is further enlarged or shifted so the bitmap
        // covers the whole destination cell.
        if (fitScreen) {
            RectF finalRectF = new RectF();
            finalRectF.right = bitmap.getWidth();
            finalRectF.bottom = bitmap.getHeight();
            fitMatrixInRect(matrix, finalRectF, stickerWidth, stickerHeight);
        }

        return matrix;
    }

    /**
     * 调整图片使其布满区域
     *
     * @param matrix 源矩阵
     * @param finalRectF     源区域
     * @param stickerWidth   目标区域宽度
     * @param stickerHeight  目标区域高度
     */
    public static void fitMatrixInRect(Matrix matrix, RectF finalRectF, float stickerWidth, float stickerHeight) {
        //试图将图片放大到能充满目标区域
        RectF peopleRect = new RectF();
        // Maps finalRectF through the matrix to see how large the image currently appears.
        matrix.mapRect(peopleRect, finalRectF);

        // Each axis needing growth contributes target size over current size, with 0 otherwise;
        // the larger value is used, e.g. 200×150 in 300×300 gives max(1.5, 2) = 2. When nothing is
        // short, no scaling happens.
        float scaleRate = Math.max(peopleRect.width() < stickerWidth ? stickerWidth / peopleRect.width() : 0f,
                peopleRect.height() < stickerHeight ? stickerHeight / peopleRect.height() : 0f);
        if (scaleRate != 0) {
            matrix.postScale(scaleRate, scaleRate);
        }

        // The transformed bounds are measured once, and each edge correction below uses that
        // single measurement.
        RectF finalRectFScaled = new RectF();
        matrix.mapRect(finalRectFScaled, finalRectF);
        // 处理上下、左右留白问题
        if (finalRectFScaled.left > 0) {
            matrix.postTranslate(-finalRectFScaled.left, 0);
        }
        // minLeft is how far left the image may sit while its right edge still reaches the
        // target's right; it is negative when the image is wider than the target.
        float minLeft = stickerWidth - finalRectFScaled.width();
        if (finalRectFScaled.left < minLeft) {
            matrix.postTranslate(minLeft - finalRectFScaled.left, 0);
        }
        if (finalRectFScaled.top > 0) {
            matrix.postTranslate(0, -finalRectFScaled.top);
        }
        float minTop = stickerHeight - finalRectFScaled.height();
        if (finalRectFScaled.top < minTop) {
            matrix.postTranslate(0, minTop - finalRectFScaled.top);
        }
    }

    /**
     * 创建拼图数据，根据viewSource拷贝jigsawData
     *
     * @param viewSource        拼图数据源
     * @param stickerWidth      目标宽度
     * @param stickerHeight     目标高度
     * @param originalBitmapMap 原图
     * @param waterBitmapMap    当前图
     * @return 拼图数据
     */
    public static JigsawData createJigsawData(JigsawPhotoTableView viewSource, int stickerWidth, int stickerHeight,
                                              Map<Uri, Bitmap> originalBitmapMap, Map<Uri, Bitmap> waterBitmapMap) {
        // Always builds a snapshot copy, so small photos take their source bitmap from the memory
        // cache.
        return createJigsawDataWithCopy(viewSource, stickerWidth, stickerHeight, originalBitmapMap, waterBitmapMap, true);
    }

    /**
     * 拷贝viewSource的 jigsawData
     *
     * @param viewSource        拼图文件源
     * @param stickerWidth      目标宽度
     * @param stickerHeight     目标高度
     * @param originalBitmapMap 原图
     * @param waterBitmapMap    当前图
     * @param snapshot          是否生成保存图片
     * @return 拼图文件
     */
    public static JigsawData createJigsawDataWithCopy(JigsawPhotoTableView viewSource, int stickerWidth, int stickerHeight,
                                                      Map<Uri, Bitmap> originalBitmapMap, Map<Uri, Bitmap> waterBitmapMap,
                                                      boolean snapshot) {

        // Copies the table view's current state at stickerWidth × stickerHeight: the layout clone,
        // one item per item view in the same order, watermarks, and snapped edges. Returns null
        // when the view has no data.
        List<JigsawItemView> itemList = viewSource.getJigsawItemViewList();
        int srcViewWidth = viewSource.getTableViewWidth();
        int srcViewHeight = viewSource.getTableViewHeight();

        if (viewSource.getJigsawData() == null) {
            return null;
        }

        JigsawData result = viewSource.getJigsawData().clone();
        // The background texture scale follows the width ratio, as in cloneScaledData.
        result.setBgTextureScale(viewSource.getJigsawData().getBgTextureScale() * stickerWidth / srcViewWidth);
        List<JigsawData.JigsawItemData> dataList;
        boolean fitScreen = false;
        // Zero inner and edge rates mean the cells touch with no spacing, so remapped photos are
        // fitted to cover their cells.
        if (result.getInSideRate() == 0 && result.getEdgeRate() == 0) {
            fitScreen = true;
        }
        dataList = new ArrayList<>();

        result.setJigsawItemDataList(dataList);

        for (int i = 0, length = itemList.size(); i < length; i++) {
            JigsawItemView jigsawItemView = itemList.get(i);
            dataList.add(copyItemDataFromView(jigsawItemView, srcViewWidth, srcViewHeight, stickerWidth, stickerHeight,
                    originalBitmapMap, waterBitmapMap, snapshot, fitScreen,
                    result.getLayoutType()));
        }

        // Watermark font size is measured against the view's visual size, while positions are
        // measured against the table size.
        List<JigsawData.WatermarkItemData> watermarks = collectWatermarkItems(viewSource, srcViewWidth, srcViewHeight, viewSource.getVisualWidth(),
                viewSource.getVisualHeight(), stickerWidth, stickerHeight);

        result.setJigsawWaterMarkItemDataList(watermarks);

        // 对齐相邻item的边缘
        alignAdjacentItems(result, stickerWidth, stickerHeight);

        return result;
    }

    /**
     * 将相差1像素的相邻边对齐
     */
    private static void alignAdjacentItems(JigsawData jigsawData, int compareWidth, int compareHeight) {
        // For each item, its right and bottom edges are rounded to pixels at the compare size and
        // checked against every other item's left and top.
        for (int i = 0; i < jigsawData.getJigsawItemDataList().size(); i++) {
            int currentRight = Math.round(jigsawData.getJigsawItemDataList().get(i).getRectF().right * compareWidth);
            int currentBottom = Math.round(jigsawData.getJigsawItemDataList().get(i).getRectF().bottom * compareHeight);

            boolean snapped = false;
            for (int j = 0; j < jigsawData.getJigsawItemDataList().size(); j++) {
                if (j == i) {
                    continue;
                }
                int neighbourLeft = Math.round(jigsawData.getJigsawItemDataList().get(j).getRectF().left * compareWidth);

                int neighbourTop = Math.round(jigsawData.getJigsawItemDataList().get(j).getRectF().top * compareHeight);
                // An edge exactly one pixel away on either side copies the neighbour's fractional
                // value, e.g. right 0.4996 (500 at width 1000) against left 0.5012 (501) becomes
                // 0.5012. Edges that already match, or are 2 or more pixels apart, are left alone.
                if ((currentRight == neighbourLeft - 1 || currentRight == neighbourLeft + 1)) {
                    snapped = true;
                    jigsawData.getJigsawItemDataList().get(i).getRectF().right = jigsawData.getJigsawItemDataList().get(j).getRectF().left;
                }

                if ((currentBottom == neighbourTop - 1 || currentBottom == neighbourTop + 1)) {
                    snapped = true;
                    jigsawData.getJigsawItemDataList().get(i).getRectF().bottom = jigsawData.getJigsawItemDataList().get(j).getRectF().top;
                }

                // Once either edge of item i snaps, the scan for i stops, so its other edge is
                // compared only with the items checked up to that point.
                if (snapped) {
                    Logger.debug("contrast action");
                    break;
                }
            }
        }
    }

    public static List<JigsawData.WatermarkItemData> collectWatermarks(JigsawPhotoTableView viewSource, int originWidth, int originHeight,
                                                                       int afterWidth, int afterHeight) {
        // Passes the original size as both view size and visual size, so font size and positions
        // share one reference.
        return collectWatermarkItems(viewSource, originWidth, originHeight, originWidth, originHeight, afterWidth, afterHeight);
    }

    public static List<JigsawData.WatermarkItemData> collectWatermarkItems(JigsawPhotoTableView viewSource, int srcViewWidth, int
            srcViewHeight, int srcVisualWidth, int srcVisualHeight, int stickerWidth, int stickerHeight) {
        // Returns an empty list when the view has no watermark view; marks that are neither shape
        // nor text watermarks are skipped.
        List<JigsawData.WatermarkItemData> watermarks = new ArrayList<>();
        if (viewSource.getWaterMarkView() != null) {
            for (int m = 0; m < viewSource.getWaterMarkView().getWaterMark().getMarks().size(); m++) {
                Watermark baseWatermark = viewSource.getWaterMarkView().getWaterMark().getMarks().get(m);
                if (baseWatermark instanceof ShapeWatermark) {
                    ShapeWatermark shapeWatermark = (ShapeWatermark) baseWatermark;
                    // Each entry is a clone of the mark's item data, updated with the mark's live
                    // values.
                    ShapeItemData shapeItemData = shapeWatermark.getItemData().clone();
                    shapeItemData.setAngle(shapeWatermark.getAngle());
                    shapeItemData.setPath(shapeWatermark.getPath());
                    shapeItemData.setZoom(shapeWatermark.getZoom());
                    // Translations are stored as fractions of the source table size so they can be
                    // placed at any output size.
                    shapeItemData.setTranslateX(shapeWatermark.getTranslateX() / srcViewWidth);
                    shapeItemData.setTranslateY(shapeWatermark.getTranslateY() / srcViewHeight);
                    shapeItemData.setChange(shapeWatermark.isChanged());
                    watermarks.add(shapeItemData);
                } else if (baseWatermark instanceof TextWatermark) {
                    TextWatermark textWatermark = (TextWatermark) baseWatermark;
                    WatermarkTextItemData textItemData = textWatermark.getItemData().clone();
                    textItemData.setAngle(textWatermark.getAngle());
                    textItemData.setTextOpacity(textWatermark.getOpacity());
                    textItemData.setZoom(textWatermark.getZoom());
                    textItemData.setTranslateX(textWatermark.getTranslateX() / srcViewWidth);
                    textItemData.setTranslateY(textWatermark.getTranslateY() / srcViewHeight);
                    textItemData.setTextColor(textWatermark.getColor());
                    // Font size is stored as a rate against the visual size rather than in pixels.
                    textItemData.setTextSize(WatermarkTextItemData.getFontSizeRate(textWatermark.getTextSize(),
                            srcVisualWidth, srcVisualHeight));

                    textItemData.setText(textWatermark.getText());
                    textItemData.setFontGuid(textWatermark.getFontName());

                    // Letter and line spacing are rescaled to the target width and rounded to int,
                    // e.g. a spacing of 4 from a 600-wide source becomes 8 at 1200.
                    int columnSpacing = Math.round(textWatermark.getLetterSpacing() * stickerWidth / srcViewWidth);
                    textItemData.setColumnSpace(columnSpacing);
                    int lineSpacing = Math.round(textWatermark.getLineSpacing() * stickerWidth / srcViewWidth);
                    textItemData.setLineSpace(lineSpacing);
                    textItemData.setDirection(textWatermark.getLayoutMode());
                    textItemData.setFontAlign(textWatermark.getAlignment());
                    textItemData.setChange(textWatermark.isChanged());
                    // Frame offsets are stored as rates through
                    // WatermarkTextItemData.getFrameOffsetRate, using the source table size.
                    textItemData.setFrameOffsetX(
                            WatermarkTextItemData.getFrameOffsetRate(textWatermark.getPaddingX(), srcViewWidth, srcViewHeight));
                    textItemData.setFrameOffsetY(
                            WatermarkTextItemData.getFrameOffsetRate(textWatermark.getPaddingY(), srcViewWidth, srcViewHeight));
                    watermarks.add(textItemData);
                }
            }
        }
        return watermarks;
    }


    /**
     * 对含两张照片的模板，按第二张照片的位置做镜像（左右排列）或翻转（上下排列）
     */
    public static void applySingleMirrorTurn(List<JigsawData> jigsawDataList) {
        // Changes the matrices in place; an empty or null list only logs.
        if (CollectionTools.isEmpty(jigsawDataList)) {
            Logger.debug("JigsawDataTools :singleMirrorTurn: jigsawDataList is null");
            return;
        }

        for (JigsawData jigsawData : jigsawDataList) {

            // The preview size supplies the pixel width or height of the cell used as the flip
            // axis.
            int[] sizes = PreviewSizes.computePreviewSize(jigsawData.getWidth(), jigsawData.getHeight());
            int previewWidth = sizes[0];
            int previewHeight = sizes[1];

            // Applies only when the layout has exactly two photo items and the image cache holds
            // exactly one uri.
            boolean isTwoPhoto = isTwoPhotoLayout(jigsawData);
            if (!isTwoPhoto) {
                continue;
            }

            // Position 1 is the second photo item in list order; the first photo is left
            // untouched.
            PhotoItemData srcPhoto = getPhotoItemAt(jigsawData, 1);
            if (srcPhoto == null) {
                continue;
            }


            // A missing matrix is created and stored, so the flip has a matrix to work on.
            Matrix matrix = srcPhoto.getMatrix();
            if (matrix == null) {
                matrix = new Matrix();
                srcPhoto.setMatrix(matrix);
            }
            RectF rectF = srcPhoto.getRectF();

            // A second photo that fills the right part of the layout (left above 0, other edges at
            // the layout bounds) is mirrored across its cell width; one filling the lower part is
            // turned across its cell height. Other placements are left unchanged.
            if (rectF.left > 0 && rectF.top == 0 && rectF.right == 1 && rectF.bottom == 1) {
                MatrixFlipUtils.mirror(matrix, toRect(previewWidth, previewHeight, srcPhoto.getRectF()).width());
            }

            if (rectF.left == 0 && rectF.top > 0 && rectF.right == 1 && rectF.bottom == 1) {
                MatrixFlipUtils.turn(matrix, toRect(previewWidth, previewHeight, srcPhoto
                        .getRectF()).height());
            }
        }
    }

    private static boolean isTwoPhotoLayout(JigsawData jigsawData) {
        if (jigsawData == null) {
            return false;
        }

        // The cache must hold exactly one uri; otherwise this returns false regardless of the
        // layout.
        if (CollectionTools.sizeOf(ImageCache.getInstance().getUris()) != 1) {
            return false;
        }

        int photoCount = 0;
        for (JigsawData.JigsawItemData itemData : jigsawData.getJigsawItemDataList()) {
            if (itemData instanceof PhotoItemData) {
                photoCount++;
            }

            // Returns as soon as a third photo is counted, without scanning the rest of the list.
            if (photoCount > 2) {
                return false;
            }
        }

        return photoCount == 2;
    }

    private static PhotoItemData getPhotoItemAt(JigsawData jigsawData, int position) {
        if (jigsawData == null) {
            return null;
        }

        List<JigsawData.JigsawItemData> list = jigsawData.getJigsawItemDataList();
        int size = CollectionTools.sizeOf(list);
        // A quick reject against the total item count, which is at least the photo count.
        if (size <= position) {
            return null;
        }

        // The counter starts at −1, so the first photo item becomes index 0. Example: for [text,
        // photo, photo] and position 1, the counter reaches 0 at the second item and 1 at the
        // third, which is returned.
        int photoCount = -1;
        for (int i = 0; i < size; i++) {
            JigsawData.JigsawItemData itemData = list.get(i);
            if (itemData instanceof PhotoItemData) {
                photoCount++;
            }

            if (position == photoCount) {
                return (PhotoItemData) itemData;
            }
        }

        return null;
    }

    /**
     * 填屏
     */
    public static void fitAllMatrices(List<JigsawData> jigsawDataList) {
        // A null list returns at once; each layout is fitted at its preview size using
        // memory-cache bitmaps.
        if (jigsawDataList == null) {
            return;
        }

        for (JigsawData jigsawData : jigsawDataList) {
            int[] sizes = PreviewSizes.computePreviewSize(jigsawData.getWidth(), jigsawData.getHeight());
            int previewWidth = sizes[0];
            int previewHeight = sizes[1];

            fitPhotoMatrices(jigsawData, previewWidth, previewHeight, true);
        }
    }

    /**
     * Post-multiplies onto whatever the matrix already holds. A null bitmap returns with the
     * matrix unchanged.
     */
    public static void fitBitmapToView(float viewWidth, float viewHeight, Bitmap bitmap, Matrix matrix) {
        // 先将图片居中
        if (bitmap == null) {
            return;
        }
        float widthScale = viewWidth / bitmap.getWidth();
        float heightScale = viewHeight / bitmap.getHeight();

        // The larger ratio makes the image cover the view in both directions, cropping the
        // overflow.
        float scale = Math.max(heightScale, widthScale);
        matrix.postScale(scale, scale);
        RectF rectF = new RectF();
        rectF.right = bitmap.getWidth();
        rectF.bottom = bitmap.getHeight();
        RectF newRectF = new RectF();
        matrix.mapRect(newRectF, rectF);

        // Centring uses the mapped right and bottom edges, which equal the scaled size only when
        // the mapped image starts at the origin, as it does with an identity matrix on entry.
        // Example: 400×300 in 200×200 scales by 0.667 to about 266.7×200, and offsetX of about
        // 33.3 spreads it from −33.3 to 233.3.
        float offsetX = (newRectF.right - viewWidth) / 2;
        float offsetY = (newRectF.bottom - viewHeight) / 2;
        matrix.postTranslate(-offsetX, -offsetY);
        // A final pass that enlarges or shifts the image if any blank strip is left.
        fitMatrixInRect(matrix, rectF, viewWidth, viewHeight);
    }

    /**
     * 将单个jigsawData内所有照片适配布局View, 图片居中放置
     *
     * @param jigsawData - JigsawData
     * @param viewWidth  - View的宽度
     * @param viewHeight - View的高度
     * @param small      - 是否小图
     */
    public static void fitPhotoMatrices(JigsawData jigsawData, int viewWidth, int viewHeight, boolean small) {

        // Non-photo items are skipped; each photo's cell size comes from toRect at the given view
        // size.
        for (JigsawData.JigsawItemData itemData : jigsawData.getJigsawItemDataList()) {
            if (!(itemData instanceof PhotoItemData)) {
                continue;
            }

            PhotoItemData photoItemData = (PhotoItemData) itemData;
            // An existing matrix is composed with the fit rather than reset; clearPhotoMatrices
            // sets them to null, so a new Matrix is created here after it.
            Matrix matrix = photoItemData.getMatrix();
            if (matrix == null) {
                matrix = new Matrix();
                photoItemData.setMatrix(matrix);
            }

            Rect rect = toRect(viewWidth, viewHeight, photoItemData.getRectF());

            Bitmap bitmap;
            // Small mode reads only the memory cache. Otherwise the disk bitmap is preferred and
            // the memory one is the fallback; if both are missing, fitBitmapToView leaves the
            // matrix as it is.
            if (small) {
                bitmap = ImageCache.getInstance().getMemoryBitmap(photoItemData.getUri());
            } else {
                bitmap = ImageCache.getInstance().getDiskBitmap(photoItemData.getUri());
                if (bitmap == null) {
                    bitmap = ImageCache.getInstance().getMemoryBitmap(photoItemData.getUri());
                }
            }

            JigsawDataTools.fitBitmapToView(rect.width(), rect.height(), bitmap, matrix);
        }
    }

    /**
     * 同fitPhotoMatrices，context参数未使用
     */
    public static void fitPhotoMatricesWithContext(Context context, JigsawData jigsawData, int viewWidth, int viewHeight, boolean small) {

        for (JigsawData.JigsawItemData itemData : jigsawData.getJigsawItemDataList()) {
            if (!(itemData instanceof PhotoItemData)) {
                continue;
            }

            PhotoItemData photoItemData = (PhotoItemData) itemData;
            Matrix matrix = photoItemData.getMatrix();
            if (matrix == null) {
                matrix = new Matrix();
                photoItemData.setMatrix(matrix);
            }

            // Same cell size, bitmap choice and fit as fitPhotoMatrices.
            Rect clipRect = toRect(viewWidth, viewHeight, photoItemData.getRectF());

            Bitmap bitmap;
            if (small) {
                bitmap = ImageCache.getInstance().getMemoryBitmap(photoItemData.getUri());
            } else {
                bitmap = ImageCache.getInstance().getDiskBitmap(photoItemData.getUri());
                if (bitmap == null) {
                    bitmap = ImageCache.getInstance().getMemoryBitmap(photoItemData.getUri());
                }
            }

            JigsawDataTools.fitBitmapToView(clipRect.width(), clipRect.height(), bitmap, matrix);
        }
    }

    /**
     * 设置JigsawData内部PhotoItemData单张照片的镜像、翻转
     */
    public static void applyMirrorTurn(JigsawData jigsawData, int viewWidth, int viewHeight) {
        // Expects every photo item to already have a matrix; mirroring uses the cell's pixel width
        // and turning uses its height as the axis.
        for (JigsawData.JigsawItemData itemData : jigsawData.getJigsawItemDataList()) {
            if (itemData instanceof PhotoItemData) {
                PhotoItemData photoItemData = (PhotoItemData) itemData;
                Rect itemRect = toRect(viewWidth, viewHeight, photoItemData.getRectF());
                if (photoItemData.isMirror()) {
                    MatrixFlipUtils.mirror(photoItemData.getMatrix(), itemRect.width());
                }
                if (photoItemData.isTurn()) {
                    MatrixFlipUtils.turn(photoItemData.getMatrix(), itemRect.height());
                }
            }
        }
    }

    /**
     * 将RectF转换为Rect
     */
    public static Rect toRect(int viewWidth, int viewHeight, RectF rectF) {
        // Scales each fractional edge by the view size and rounds it, e.g. 0.333 to 0.667 at width
        // 1080 gives 360 to 720. Cells that share a fraction get the same pixel edge.
        RectF targetRectF = new RectF();
        targetRectF.left = (float) viewWidth * rectF.left;
        targetRectF.top = (float) viewHeight * rectF.top;
        targetRectF.right = (float) viewWidth * rectF.right;
        targetRectF.bottom = (float) viewHeight * rectF.bottom;

        Rect targetRect = new Rect();
        targetRect.left = Math.round(targetRectF.left);
        targetRect.top = Math.round(targetRectF.top);
        // Right and bottom are rounded from left plus width, which in float arithmetic is the
        // scaled right edge.
        targetRect.right = Math.round(targetRectF.left + targetRectF.width());
        targetRect.bottom = Math.round(targetRectF.top + targetRectF.height());
        return targetRect;
    }

    /**
     * 将matrix缩放、位移，使图片充满window区域
     */
    public static void fitMatrixToRect(Matrix matrix, Rect windowRect, RectF imageRect) {
        //试图将图片放大到能充满window区域
        RectF peopleRect = new RectF();
        // Only the window's width and height are used; the image is made to cover the box from 0
        // to that size, regardless of the window's left and top.
        matrix.mapRect(peopleRect, imageRect);

        float scaleX = 0;
        float scaleY = 0;

        // Each axis that is too small gets target over current, with 0 otherwise, and the larger
        // value wins, e.g. 100×200 in a 300×300 window gives max(3, 1.5) = 3.
        if (peopleRect.width() < windowRect.width()) {
            scaleX = windowRect.width() / peopleRect.width();
        }

        if (peopleRect.height() < windowRect.height()) {
            scaleY = windowRect.height() / peopleRect.height();
        }

        float scale = Math.max(scaleX, scaleY);

        float translationX = 0;
        float translationY = 0;

        Matrix scaledMatrix = new Matrix();
        scaledMatrix.set(matrix);

        if (scale != 0) {
            scaledMatrix.postScale(scale, scale);
        }

        RectF scaledRect = new RectF();
        scaledMatrix.mapRect(scaledRect, imageRect);
        // If the scaled right edge falls short of the window, the image moves right by the
        // shortfall; otherwise, if its left edge is inside, it moves to 0. Vertical placement
        // follows the same rule.
        if (scaledRect.left < windowRect.width() - scaledRect.width()) {
            translationX = windowRect.width() - scaledRect.width() - scaledRect.left;
        } else if (scaledRect.left > 0) {
            translationX = -scaledRect.left;
        }

        if (scaledRect.top < windowRect.height() - scaledRect.height()) {
            translationY = windowRect.height() - scaledRect.height() - scaledRect.top;
        } else if (scaledRect.top > 0) {
            translationY = -scaledRect.top;
        }

        if (scale != 0) {
            matrix.postScale(scale, scale);
        }
        // Translation is applied only when one of the shifts is non-zero.
        if (translationX != 0 || translationY != 0) {
            matrix.postTranslate(translationX, translationY);
        }
    }

    /**
     * True when any item is a PosterTextPhotoItemData; a null layout gives false.
     */
    public static boolean hasPosterTextPhoto(JigsawData jigsawData) {
        if (jigsawData == null) {
            return false;
        }

        for (JigsawData.JigsawItemData itemData : jigsawData.getJigsawItemDataList()) {
            if (itemData instanceof PosterTextPhotoItemData) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the text of the first poster text photo item in list order, or null when there is
     * none or the data is null.
     */
    public static String getPosterText(JigsawData jigsawData) {
        if (jigsawData == null) {
            return null;
        }

        for (JigsawData.JigsawItemData itemData : jigsawData.getJigsawItemDataList()) {
            if (itemData instanceof PosterTextPhotoItemData) {
                return ((PosterTextPhotoItemData) itemData).getText();
            }
        }

        return null;
    }

    /**
     * Returns the font of the first poster text photo item in list order, or null, following the
     * same rule as getPosterText.
     */
    public static String getPosterFont(JigsawData jigsawData) {
        if (jigsawData == null) {
            return null;
        }

        for (JigsawData.JigsawItemData itemData : jigsawData.getJigsawItemDataList()) {
            if (itemData instanceof PosterTextPhotoItemData) {
                return ((PosterTextPhotoItemData) itemData).getFont();
            }
        }

        return null;
    }

    /**
     * 根据选取的图片，创建拼接模板
     *
     * @param type 拼接比例
     */
    public static JigsawData createSpliceData(SpliceRatioType type) {
        // Builds a vertical stack, one full-width cell per uri in the shared ImageCache and in its
        // order, on a white background with layout width 1.
        List<Uri> list = ImageCache.getInstance().getUris();
        // 创建拼接模式数据
        List<JigsawData.JigsawItemData> itemDataList = new ArrayList<JigsawData.JigsawItemData>();

        int count = list.size();
        int i = 0;
        JigsawData spliceJigsawData;
        // In original mode, each cell's height is its bitmap's height over width; a missing bitmap
        // uses the type's value. Example: 1000×500 and 1000×1500 give 0.5 and 1.5, a total of 2,
        // and rects from 0 to 0.25 and from 0.25 to 1.
        if (type == SpliceRatioType.Orig) {
            List<Float> orgList = new ArrayList<Float>();
            float spliceTotalHeight = 0;

            for (Uri uri : list) {
                Bitmap bitmap = ImageCache.getInstance().getDiskBitmap(uri);
                if (bitmap == null) {
                    bitmap = ImageCache.getInstance().getMemoryBitmap(uri);
                }

                float height;
                if (bitmap == null) {
                    height = type.getValue();
                } else {
                    height = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                }
                spliceTotalHeight += height;
                orgList.add(height);
            }

            float lastHeight = 0;
            for (i = 0; i < count; i++) {
                float itemHeight = orgList.get(i);

                SplicePhotoItemData photoItemData = new SplicePhotoItemData();
                // Rects are running sums divided by the total height, so the last cell's bottom
                // reaches 1 up to float rounding.
                RectF rectF = new RectF(0, lastHeight / spliceTotalHeight, 1f, (lastHeight +
                        itemHeight) / spliceTotalHeight);
                photoItemData.setRectF(rectF);
                photoItemData.setUri(list.get(i));
                photoItemData.setItemHeight(itemHeight);
                setSpliceBorders(i, count, photoItemData);
                itemDataList.add(photoItemData);
                lastHeight += itemHeight;
            }

            spliceJigsawData = new JigsawData();
            spliceJigsawData.setBgColor(new JigsawData.BackgroundColor(Color.WHITE));
            spliceJigsawData.setJigsawItemDataList(itemDataList);
            spliceJigsawData.setLayoutType(JigsawData.JigsawLayoutType.splice);
            spliceJigsawData.setWidth(1f);
            spliceJigsawData.setHeight(spliceTotalHeight);
        } else {
            // Every cell gets the type's height, so rects are evenly split; e.g. three cells give
            // thirds and a layout height of 3 × value.
            float height = type.getValue();
            float spliceTotalHeight = count * height;
            for (i = 0; i < count; i++) {
                SplicePhotoItemData photoItemData = new SplicePhotoItemData();
                // Ids are set only in this branch, starting at 10001 for the first cell; the
                // original-mode branch sets none.
                photoItemData.setId(i + 10001);
                RectF rectF = new RectF(0, i * (height / spliceTotalHeight), 1f, (i + 1) *
                        (height / spliceTotalHeight));
                photoItemData.setRectF(rectF);
                photoItemData.setUri(list.get(i));
                photoItemData.setItemHeight(height);
                setSpliceBorders(i, count, photoItemData);
                itemDataList.add(photoItemData);
            }

            spliceJigsawData = new JigsawData();
            spliceJigsawData.setBgColor(new JigsawData.BackgroundColor(Color.WHITE));
            spliceJigsawData.setJigsawItemDataList(itemDataList);
            spliceJigsawData.setLayoutType(JigsawData.JigsawLayoutType.splice);
            spliceJigsawData.setWidth(1f);
            spliceJigsawData.setHeight(spliceTotalHeight);
        }

        return spliceJigsawData;
    }

    /**
     * 根据拼接比例重新计算拼接数据
     *
     * @param spliceJigsawData 拼接模板
     * @param type             拼接比例
     */
    public static JigsawData resizeSpliceData(JigsawData spliceJigsawData, SpliceRatioType type) {
        // Works on a clone and keeps each item's uri and id, changing only rects, heights and
        // border flags. Every item must be a SplicePhotoItemData or the cast throws.
        JigsawData result = spliceJigsawData.clone();
        List<JigsawData.JigsawItemData> itemDataList = result.getJigsawItemDataList();

        int count = itemDataList.size();
        int i = 0;
        if (type == SpliceRatioType.Orig) {
            List<Float> orgList = new ArrayList<Float>();
            float spliceTotalHeight = 0;

            // Same height rule as createSpliceData: aspect ratio from the disk bitmap, then the
            // memory bitmap, else the type's value.
            for (JigsawData.JigsawItemData itemData : itemDataList) {
                PhotoItemData photoItemData = (PhotoItemData) itemData;
                Bitmap bitmap = ImageCache.getInstance().getDiskBitmap(photoItemData.getUri());
                if (bitmap == null) {
                    bitmap = ImageCache.getInstance().getMemoryBitmap(photoItemData.getUri());
                }

                float height;
                if (bitmap == null) {
                    height = type.getValue();
                } else {
                    height = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                }
                spliceTotalHeight += height;
                orgList.add(height);
            }

            float lastHeight = 0;
            for (i = 0; i < count; i++) {
                float itemHeight = orgList.get(i);

                SplicePhotoItemData photoItemData = (SplicePhotoItemData) itemDataList.get(i);
                RectF rectF = new RectF(0, lastHeight / spliceTotalHeight, 1f, (lastHeight +
                        itemHeight) / spliceTotalHeight);
                photoItemData.setRectF(rectF);
                photoItemData.setItemHeight(itemHeight);
                setSpliceBorders(i, count, photoItemData);
                lastHeight += itemHeight;
            }

            result.setWidth(1f);
            result.setHeight(spliceTotalHeight);
        } else {
            // Every cell gets the same height, so the rect for cell i runs from i/count to
            // (i+1)/count.
            float height = type.getValue();
            float spliceTotalHeight = count * height;
            for (i = 0; i < count; i++) {
                SplicePhotoItemData photoItemData = (SplicePhotoItemData) itemDataList.get(i);
                RectF rectF = new RectF(0, i * (height / spliceTotalHeight), 1f, (i + 1) *
                        (height / spliceTotalHeight));
                photoItemData.setRectF(rectF);
                photoItemData.setItemHeight(height);
                setSpliceBorders(i, count, photoItemData);
            }

            result.setWidth(1f);
            result.setHeight(spliceTotalHeight);
        }

        return result;
    }

    /**
     * 根据数目确定边框
     *
     * @param i   下标
     * @param num 总数
     */
    public static void setSpliceBorders(int i, int num, JigsawData.JigsawItemData itemData) {
        // 根据选图个数设置拼接框预设值
        if (i == 0) {
            // 拼图第一张
            itemData.setLeftBorder(true);
            // The first cell gets left, right and top borders, plus bottom when it is the only
            // cell; the last gets left, right and bottom; middle cells get only left and right.
            // Flags are only set to true, so flags already true stay set.
            itemData.setRightBorder(true);
            itemData.setTopBorder(true);
            if (num == 1) {
                itemData.setBottomBorder(true);
            }
        } else if (i == num - 1) {
            // 拼图最后一张
            itemData.setLeftBorder(true);
            itemData.setRightBorder(true);
            itemData.setBottomBorder(true);
        } else {
            itemData.setLeftBorder(true);
            itemData.setRightBorder(true);
        }
    }

    /**
     * Sets every photo matrix to null so a later fit creates a new Matrix instead of composing
     * with the old one.
     */
    public static void clearPhotoMatrices(JigsawData jigsawData) {
        for (JigsawData.JigsawItemData itemData : jigsawData.getJigsawItemDataList()) {
            if (itemData instanceof PhotoItemData) {
                ((PhotoItemData) itemData).setMatrix(null);
            }
        }
    }
}
