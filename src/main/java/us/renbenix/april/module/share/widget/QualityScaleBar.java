/*
 * Draws a horizontal scale: a baseline from startX to endX at centerY, evenly spaced vertical
 * ticks across it, and under each tick a label that Quality gives for that tick's index. The
 * constructor fixes all geometry and both paints, and draw paints the baseline first, then the
 * ticks and labels. xAt and indexAt convert between a tick index and an x coordinate; indexAt
 * snaps any x to the nearest tick, so xOf returns the tick position nearest a ScaleItem's current
 * x. After release both paints are null.
 */
package us.renbenix.april.module.share.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.share.Quality;

public class QualityScaleBar {
    private final float startX;
    private final float endX;
    private final float centerY;
    private final float labelOffset;
    private final float textHeight;

    private int lastIndex;
    private float stepWidth;

    private final float lineWidth;
    private final float tickTop;
    private final float tickBottom;

    private Paint linePaint;
    private Paint textPaint;

    /**
     * @param startX     起始的x坐标
     * @param centerY    中心的y坐标
     * @param length     长度
     * @param count      刻度数量
     * @param lineWidth  刻度宽度
     * @param lineStroke 刻度笔画粗细
     * @param lineColor  刻度颜色
     * @param textColor  文字颜色
     * @param textSize   文字大小
     * @param labelOffset  tick 和 text 的偏移量
     */
    public QualityScaleBar(float startX, float centerY, float length, int count, float lineWidth, float lineStroke, int lineColor, int textColor, int textSize, int labelOffset) {
        this.startX = startX;
        endX = startX + length;
        this.centerY = centerY;
        this.labelOffset = labelOffset;
        // Measured once with a separate Paint of the same text size; drawTicks uses it to drop
        // each label's baseline below its tick.
        this.textHeight = measureTextHeight(textSize);

        // count ticks span count - 1 gaps, so with length 300 and count 4, stepWidth is 100 and
        // ticks sit at startX + 0, 100, 200 and 300, the last one on endX.
        lastIndex = count - 1;
        stepWidth = length / lastIndex;

        this.lineWidth = lineWidth;
        // lineWidth is the tick's vertical extent, centred on the baseline; lineStroke sets how
        // thick the lines are drawn.
        tickTop = this.centerY - this.lineWidth / 2;
        tickBottom = this.centerY + this.lineWidth / 2;

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineStroke);
        linePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
    }

    private float measureTextHeight(int textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height.
        return fontMetrics.descent - fontMetrics.ascent;
    }

    /**
     * 绘制
     *
     * @param canvas
     */
    public void draw(Canvas canvas) {
        drawBaseline(canvas);
        drawTicks(canvas);
    }

    /**
     * 获取开始的x坐标
     *
     * @return
     */
    public float getStartX() {
        return startX;
    }

    /**
     * 获取结束时的x坐标
     *
     * @return
     */
    public float getEndX() {
        return endX;
    }

    public float xOf(ScaleItem item) {
        int index = indexOf(item);
        return xAt(index);
    }

    public float xAt(int index) {
        return startX + index * stepWidth;
    }

    public int indexOf(ScaleItem item) {
        return indexAt(item.getX());
    }

    public int indexAt(float x) {
        // Adding half a step before truncating rounds to the nearest tick: with startX 0 and
        // stepWidth 100, x 149 gives 1 and x 150 gives 2. The result is not clamped, so x beyond
        // endX gives an index past lastIndex.
        return (int) ((x - startX + stepWidth / 2) / stepWidth);
    }

    /**
     * 绘制基线
     *
     * @param canvas
     */
    private void drawBaseline(Canvas canvas) {
        canvas.drawLine(startX, centerY, endX, centerY, linePaint);
    }

    /**
     * 绘制刻度
     *
     * @param canvas
     */
    private void drawTicks(Canvas canvas) {
        for (int i = 0; i <= lastIndex; i++) {
            float x = startX + i * stepWidth;
            canvas.drawLine(x, tickTop, x, tickBottom, linePaint);
            // The tick index doubles as the Quality index, and -1 marks a tick with no label.
            int describeId = Quality.get(i).getBarDescribe();
            if (describeId != -1) {
                String text = AppEnvironment.getInstance().getString(describeId);
                if (!TextUtils.isEmpty(text)) {
                    // Shifts the label left by half its width so it is centred under the tick.
                    float textX = x - measureText(text) / 2;
                    // drawText takes a baseline, so adding the full text height puts the top of
                    // the text labelOffset below the tick.
                    float textY = tickBottom + labelOffset + textHeight;
                    canvas.drawText(text, textX, textY, textPaint);
                }
            }
        }
    }

    float measureText(String text) {
        return textPaint.measureText(text);
    }

    /**
     * 释放
     */
    public void release() {
        if (linePaint != null){
            linePaint = null;
        }
        if (textPaint != null){
            textPaint = null;
        }
    }
}
