/*
 * Contract for a jigsaw piece that shows an image. On top of the touch and edge-moving calls it
 * inherits, it exposes the piece's bitmap, its matrix, its uri and its on-screen rect, and lets a
 * ClickLevelListener be told when the level changes.
 */
package us.renbenix.april.module.jigsaw.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import us.renbenix.april.module.jigsaw.data.JigsawData;

/**
 * 拼图ImageView的回调的接口
 */
public interface ImageItemView<T extends JigsawData.JigsawItemData> extends JigsawScrollableView<T> {
    /**
     * 改变截图的等级
     * @param listener 监听器
     */
    void setOnClickLevelListener(ClickLevelListener listener);

    /**
     * 监听等级是否已经改变过
     */
    public interface ClickLevelListener {
        /**
         * The view itself is passed, so one listener can serve several image pieces.
         */
        boolean onLevelUp(ImageItemView imageView);
        boolean onLevelDown(ImageItemView imageView);
    }

    /**
     * 获得当前ImageItemView的图片的Bitmap
     * @return bitmap
     */
    Bitmap getBitmap();

    /**
     * 设置当前ImageItemView的图片的Bitmap
     */
    void setBitmap(Bitmap bitmap);

    /**
     * 获得当前ImageItemView的Matrix
     * @return matrix
     */
    Matrix getCurrentMatrix();

    /**
     * 设置当前ImageItemView的Matrix
     */
    void setCurrentMatrix(Matrix matrix);

    /**
     * 获得当前ImageView的Uri
     * @return uri
     */
    Uri getUri();

    /**
     * 获得当前ImageItemView的View区域
     * @return rect
     */
    RectF getImageRectF();

    /**
     * 设置图片
     */
    void setImageBitmap(Bitmap bitmap);
}
