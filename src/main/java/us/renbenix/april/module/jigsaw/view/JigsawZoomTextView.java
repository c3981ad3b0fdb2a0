/*
 * Draws multi-line text inside a bordered box that the user can drag, rotate, resize and delete.
 * The text is laid out unrotated in local coordinates as boundsRect, and textMatrix maps it onto
 * the view. Drawing concatenates that matrix, while hit tests run touches through its inverse.
 * Setting the text, size or typeface re-measures the lines and rebuilds boundsRect. A press on the
 * bottom-right handle starts a gesture whose change in angle and distance around the mapped box
 * center is passed to rotate and zoom. Zooming changes the text size rather than scaling the
 * matrix.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.TextItemData;
import us.renbenix.april.module.util.TextFormatter;
import us.renbenix.common.log.Logger;
import us.renbenix.edit.sdk.core.model.watermark.MathExt;

/**
 * Movable text sticker. boundsRect is the unrotated text box in local coordinates, and textMatrix
 * maps it into the view. The delete button sits on the top-left corner and the zoom/rotate handle
 * on the bottom-right.
 */
public class JigsawZoomTextView extends BaseZoomView implements JigsawItemView<TextItemData> {

    /**
     * Casts so that the TextItemData overload below is chosen; an item of any other subtype throws
     * ClassCastException.
     */
    public void setJigsawItemData(JigsawData.JigsawItemData itemData) {
        setJigsawItemData((TextItemData)itemData);
    }

    /**
     * Gesture mode for onTouchEventImpl: STATE_ZOOM is entered by pressing the bottom-right
     * handle, and STATE_DELETE by pressing the top-left button.
     */
    public enum ZoomState {
        STATE_NONE,
        STATE_ZOOM,
        STATE_DELETE,
    }

    /**
     * Twenty dp converted to pixels; moves closer than this to the box center skip zooming, so the
     * distance ratio is never taken from tiny, jumpy distances.
     */
    public static final int MIN_ZOOM_DISTANCE = AppEnvironment.getInstance().dpToPx(20.0F);

    private String text;
    /**
     * Starting text size in pixels for textPaint; onZoom keeps later sizes between 4 and 200.
     */
    private float textSize = 30;

    private int borderColor = TextFormatter.parseColor("#30da9c");
    private int borderWidth = 2;

    /**
     * Space added on each side of the measured text to form boundsRect.
     */
    private int padding = 10;

    /**
     * Running totals of every translation applied through onTranslate; the setters turn a target
     * value into a delta from these totals.
     */
    private float translateX;
    private float translateY;

    // 文字中心坐标
    private float centerX;
    /**
     * Not assigned in this class, so they stay 0 and the text box is centered on the local origin;
     * only textMatrix places it in the view.
     */
    private float centerY;

    /**
     * Running sum of the degrees passed to onRotate.
     */
    private float angle;

    private Paint textPaint;

    /**
     * Lines of text split on newlines; null or empty text gives an empty list, and then nothing is
     * drawn.
     */
    private List<String> lines;
    /**
     * Padded text box in local coordinates, rebuilt by updateBounds whenever the lines or the
     * paint change.
     */
    private RectF boundsRect;

    private Paint borderPaint;
    private Bitmap zoomButtonBitmap;
    private Bitmap deleteButtonBitmap;

    /**
     * Angle and distance from the mapped box center to the last touch, so each move applies only
     * the change since the previous event.
     */
    private float lastDegree;
    private float lastDistance;

    private Matrix textMatrix = new Matrix();
    /**
     * Scratch matrix filled with the inverse of textMatrix before each hit test.
     */
    private Matrix inverseMatrix = new Matrix();

    private DeleteListener deleteListener;

    private ZoomState state = ZoomState.STATE_NONE;

    public JigsawZoomTextView(Context context) {
        this(context, null);
    }

    public JigsawZoomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public TextItemData getJigsawItemData() {
        return null;
    }

    public void setJigsawItemData(TextItemData itemData) {
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * 设置文本内容
     * @param text 文本内容
     */
    public void setText(String text) {
        // The lines must be split before updateBounds, because it measures them.
        this.text = text;
        this.lines = splitLines(this.text, "\n");
        updateBounds();
    }

    /**
     * 获取文本内容
     * @return 文本内容
     */
    public String getText() {
        return text;
    }

    /**
     * 设置文本大小
     * @param textSize 文本大小
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        // The paint is updated first because updateBounds measures with textPaint.
        textPaint.setTextSize(this.textSize);
        updateBounds();
    }

    /**
     * 获得字体大小
     * @return 字体大小
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * 获取平移值
     * @return x方向平移值
     */
    public float getTranslateX() {
        return translateX;
    }

    /**
     * 获取平移值
     * @return y方向平移值
     */
    public float getTranslateY() {
        return translateY;
    }

    /**
     * 设置平移值
     * @param translateX x方向平移值
     */
    public void setTranslateX(float translateX) {
        // Moves by the difference from the current total; with translateX at 50 and a target of
        // 80, a move of 30 is posted.
        onTranslate(translateX - this.translateX, 0);
        invalidate();
    }

    /**
     * 设置y方向平移值
     * @param translateY y方向平移值
     */
    public void setTranslateY(float translateY) {
        onTranslate(0, translateY - this.translateY);
        invalidate();
    }

    /**
     * 设置当前控件的旋转角度
     * @param angle 旋转角度
     */
    public void setAngle(float angle) {
        // Rotates by the difference from the current angle; onRotate ignores the pivot arguments
        // and turns about the mapped box center.
        onRotate(angle - this.angle, 0, 0);
        invalidate();
    }

    /**
     * 获取当前控件的旋转角度
     * @return 旋转角度
     */
    public float getAngle() {
        return angle;
    }

    /**
     * 设置删除事件监听器
     * @param listener 删除事件监听器
     */
    public void setOnDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public boolean intercept(MotionEvent ev) {

        // Touch point in view coordinates, mapped back into the unrotated local frame below.
        float[] pts = new float[]{
                ev.getX(), ev.getY()
        };
        // If textMatrix cannot be inverted, invert leaves the target untouched. The reset makes the
        // fallback the identity.
        inverseMatrix.reset();
        textMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(pts);

        // Grown by a full button size on every side, so touches on the corner buttons, which are
        // centered on the corners, also count.
        RectF rectF = new RectF(boundsRect);
        rectF.inset(-deleteButtonBitmap.getWidth(), -deleteButtonBitmap.getHeight());

        return rectF.contains(pts[0], pts[1]);

    }

    @Override
    void onRotate(float degree, float px, float py) {
        // The px and py arguments are not used; the pivot is the box center mapped through the
        // current matrix, so the text turns in place.
        angle += degree;
        float[] pts = getMapCenter();
        textMatrix.postRotate(degree, pts[0], pts[1]);
    }

    @Override
    public Matrix getMatrix() {
        // Returns the live textMatrix, not a copy, so a caller that changes it moves the text.
        return textMatrix;
    }

    public void setMatrix(Matrix matrix) {
        // Copies the values in; translateX, translateY and angle keep their old totals.
        textMatrix.set(matrix);
    }

    @Override
    void onZoom(float zoom, float px, float py) {
        // Clamps the resulting size to 4..200. At textSize 30, a zoom of 0.1 would give 3, so zoom
        // becomes 4/30 and the size is set to 4.
        float newSize = textSize * zoom;
        if (newSize < 4) {
            zoom = 4/textSize;
        } else if (newSize > 200) {
            zoom =  200/textSize;
        }
        // Scaling is done through the text size, not the matrix. Because the box is rebuilt around
        // the same local center, the mapped center stays where it was.
        setTextSize(textSize * zoom);
    }

    @Override
    void onTranslate(float x, float y) {
        translateX += x;
        translateY += y;
        // postTranslate applies the move in view coordinates, after any rotation, so a drag
        // follows the finger whatever the angle.
        textMatrix.postTranslate(x, y);
    }

    @Override
    boolean onTouchEventImpl(MotionEvent event) {

        int action = event.getActionMasked();

        // Once the delete button has been hit, every event falls through to the final return true
        // and is consumed with no change; the state is reset only inside this branch.
        if (state != ZoomState.STATE_DELETE) {

            // handle touch delete and zoom button
            if (action == MotionEvent.ACTION_DOWN) {

                // handle touch delete button
                if (hitDeleteButton(event)) {
                    state = ZoomState.STATE_DELETE;

                    Logger.debug("JigsawZoomTextView :onTouchEventImpl: touch delete btn !!!");

                    if (deleteListener != null) {
                        deleteListener.onDelete();
                    }

                    return true;
                }


                if (hitZoomButton(event)) {

                    Logger.debug("JigsawZoomTextView :onTouchEventImpl: touch zoom btn !!!");

                    state = ZoomState.STATE_ZOOM;

                    // Records the starting angle and distance from the mapped center, which the
                    // move branch compares against.
                    float[] centerPoint = getMapCenter();

                    lastDegree = MathExt.calculate_degree(centerPoint[0], centerPoint[1], event.getX(), event.getY());
                    lastDistance = MathExt.calculate_distance(centerPoint[0], centerPoint[1], event.getX(), event.getY());

                    return true;
                }
            }

            // A move while zooming: the rotation follows the change in angle around the center,
            // and the size follows the ratio of distances.
            if (action == MotionEvent.ACTION_MOVE && state == ZoomState.STATE_ZOOM) {
                float[] centerPoint = getMapCenter();

                // rotate
                float degree = MathExt.calculate_degree(centerPoint[0], centerPoint[1], event.getX(), event.getY());

                rotate(degree - lastDegree, centerPoint[0], centerPoint[1]);
                lastDegree = degree;

                // zoom
                float distance = MathExt.calculate_distance(centerPoint[0], centerPoint[1], event.getX(), event.getY());
                if (distance >= MIN_ZOOM_DISTANCE) {
                    // Ratio to the previous distance; for example, 100 followed by 120 gives 1.2.
                    // lastDistance is left unchanged when a move is skipped for being too close.
                    float factor = distance / lastDistance;

                    zoom(factor, centerPoint[0], centerPoint[1]);

                    lastDistance = distance;

                    Logger.debug("JigsawZoomTextView :onTouchEventImpl: touch zooming zoom = " + factor);
                }

                Logger.debug("JigsawZoomTextView :onTouchEventImpl: touch zooming zoom end ");

                return true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Lifting or cancelling ends the gesture, so later moves are not read as zooming.
                state = ZoomState.STATE_NONE;
            }

            // Unhandled events return false so they are not consumed here.
            return false;
        }

        return true;
    }

    @Override
    public void setOnZoomListener(OnZoomListener listener) {
        this.zoomListener = listener;
    }

    public void setTextTypeface(Typeface typeface) {
        // A new typeface changes the metrics, so the box is re-measured.
        textPaint.setTypeface(typeface);
        updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The border and buttons are drawn after the text so they sit on top of it.
        drawText(canvas);
        drawBorder(canvas);
    }

    /**
     * textPaint has to exist before setText, which measures the lines through updateBounds.
     */
    private void init() {
        // text
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(TextFormatter.parseColor("#000000"));

        textPaint.setTextSize(textSize);

        // default text
        setText("双击修改");

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        // The button bitmaps are loaded before any hit test or border draw, because both read
        // their sizes.
        zoomButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_scale_btn);
        deleteButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_delete_btn);

        updateBounds();

    }

    private void drawText(Canvas canvas) {
        if (CollectionTools.isEmpty(lines)) {
            return;
        }

        RectF boundsF = measureLines(lines, textPaint);
        // Every line uses the same height, the font's top-to-bottom span, because getTextBounds
        // ignores the glyphs when it measures height.
        float lineHeight = getTextBounds("XX", textPaint).height();

        // Top of the text block, half its total height above the center; for two lines of height
        // 40, it sits 40 above centerY.
        float[] startPos = new float[]{
                centerX, centerY-boundsF.height()/2
        };

        // draw text
        canvas.save();
        canvas.concat(textMatrix);

        int length = lines.size();
        float halfLineHeight = lineHeight/2;
        for (int i =0; i < length; i++) {
            String line = lines.get(i);

            // Vertical middle of line i; with lines of 40, the middles fall 20 and 60 below the
            // block top, which is -20 and +20 around centerY.
            float[] pos = new float[]{
                    startPos[0],
                    startPos[1]+ i*lineHeight + halfLineHeight
            };

            // Turns the middle into a baseline; x stays at centerX because the paint aligns text
            // to the center.
            pos = getTextPosition(line, textPaint, pos);
            canvas.drawText(line, pos[0], pos[1], textPaint);
        }

        canvas.restore();
    }


    /**
     * Drawn in local coordinates under textMatrix, so the border and buttons rotate with the text.
     * The buttons are centered on the top-left and bottom-right corners.
     */
    private void drawBorder(Canvas canvas) {
        RectF rectF = new RectF(boundsRect);
        float [] lt = new float[]{rectF.left, rectF.top};
        float [] lb = new float[]{rectF.left, rectF.bottom};
        float [] rt = new float[]{rectF.right, rectF.top};
        float [] rb = new float[]{rectF.right, rectF.bottom};

        canvas.save();
        canvas.concat(textMatrix);
        canvas.drawLine(lt[0], lt[1], lb[0], lb[1], borderPaint);
        canvas.drawLine(lb[0], lb[1], rb[0], rb[1], borderPaint);
        canvas.drawLine(rb[0], rb[1], rt[0], rt[1], borderPaint);
        canvas.drawLine(rt[0], rt[1], lt[0], lt[1], borderPaint);

        canvas.drawBitmap(
                deleteButtonBitmap,
                lt[0] - deleteButtonBitmap.getWidth()/2, lt[1]-deleteButtonBitmap.getHeight()/2, null
        );

        canvas.drawBitmap(
                zoomButtonBitmap,
                rb[0] - zoomButtonBitmap.getWidth()/2, rb[1] - zoomButtonBitmap.getHeight()/2,
                null
        );
        canvas.restore();
    }


    private float[] getTextPosition(String text, Paint paint, float[] pos) {

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        RectF rectF = getTextBounds(text, paint);
        // Finds the baseline from a vertical middle: middle + (bottom - top)/2 - bottom, which
        // equals middle - (top + bottom)/2.
        float y = pos[1] + rectF.height()/2 - fontMetrics.bottom;


        return new float[]{pos[0], y};
    }

    private RectF measureLines(List<String> lines, Paint paint) {
        RectF rectF = new RectF();
        if (!CollectionTools.isEmpty(lines)) {

            // Both start at 0 from the empty rect; width keeps the widest line, and height sums
            // the line heights.
            float width = rectF.width();
            float height = rectF.height();

            for (String line : lines) {

                RectF lineBounds = getTextBounds(line, paint);
                height += lineBounds.height();

                width = lineBounds.width() > width ? lineBounds.width() : width;
            }

            // Null or empty lines give a 0-by-0 rect.
            rectF.set(0, 0, width, height);
        }
        return rectF;
    }

    private RectF getTextBounds(String text, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float width = paint.measureText(text);
        // The height comes from the font metrics, not the string, so it is the same for any text
        // in this paint.
        float height = fontMetrics.bottom - fontMetrics.top;

        return new RectF(0, 0, width, height);
    }


    private void updateBounds() {
        RectF bounds = measureLines(lines, textPaint);
        boundsRect = new RectF(bounds);
        // Centers the measured box on (centerX, centerY) before padding; for example, a 100 by 40
        // text box with padding 10 becomes 120 by 60.
        boundsRect.offset(centerX - bounds.width()/2, centerY - bounds.height()/2);
        boundsRect.inset(-padding, -padding);
    }

    private List<String> splitLines(String text, String splitChar) {
        List<String> lines = new ArrayList<String>();
        if (!TextUtils.isEmpty(text)) {
            // String.split takes a regex and drops trailing empty strings: "a\n\nb" gives three
            // lines, and "a\n" gives one.
            String [] splitLines = text.split(splitChar);
            if (splitLines.length > 0) {
                for (String line : splitLines) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    private boolean hitDeleteButton(MotionEvent event) {
        float[] pts = new float[]{
          event.getX(), event.getY()
        };

        inverseMatrix.reset();
        textMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(pts);

        // A square twice the button size on each axis, centered on the top-left corner of the box
        // in local coordinates; the drawn button covers only the middle half of it on each axis.
        RectF rectF = new RectF();
        rectF.left = boundsRect.left - deleteButtonBitmap.getWidth();
        rectF.top = boundsRect.top - deleteButtonBitmap.getHeight();
        rectF.right = boundsRect.left + deleteButtonBitmap.getWidth();
        rectF.bottom = boundsRect.top + deleteButtonBitmap.getHeight();

        return rectF.contains(pts[0], pts[1]);
    }

    private boolean hitZoomButton(MotionEvent event) {
        float[] pts = new float[]{
                event.getX(), event.getY()
        };

        inverseMatrix.reset();
        textMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(pts);

        RectF rectF = new RectF();
        // The same square test on the bottom-right corner, where the zoom handle is drawn.
        rectF.left = boundsRect.right - zoomButtonBitmap.getWidth();
        rectF.top = boundsRect.bottom - zoomButtonBitmap.getHeight();
        rectF.right = boundsRect.right + zoomButtonBitmap.getWidth();
        rectF.bottom = boundsRect.bottom + zoomButtonBitmap.getHeight();

        return rectF.contains(pts[0], pts[1]);
    }

    /**
     * Box center in view coordinates: the pivot for rotation, and the origin for the gesture's
     * angle and distance.
     */
    public float[] getMapCenter() {

        float[] pts = new float[]{
                boundsRect.centerX(), boundsRect.centerY()
        };

        textMatrix.mapPoints(pts);

        return pts;
    }

    public static interface DeleteListener {
        /**
         * Called once, on the press that hits the delete button.
         */
        void onDelete();
    }

}
