/*
 * Draws multi-line text in a custom view, stretching each row to the full width by spreading the
 * spare space evenly between its characters. Each setter calls refreshText, which updates the
 * Paint, splits content on newlines and runs measureContent to work out fontWidth and fontHeight.
 * onMeasure then forces exactly that size. onDraw and measureWrappedHeight break rows by the same
 * prefix rule, so the drawn rows match the measured height.
 */
package us.renbenix.april.module.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import us.renbenix.common.log.Logger;

public class FillTextView extends View {

    private Paint paint;

    private String content;
    /**
     * Content split on newlines. refreshText sets it in the constructor and on every setter, and
     * makes it {""} when content is null or empty.
     */
    private String[] lines;

    /**
     * Zero means "fit the widest line". measureContent overwrites it with the width it chose, so
     * after the first measured content it holds a fixed row width for wrapping and justifying.
     */
    private int fontWidth;
    private int fontHeight;
    private int fontColor = Color.BLUE;
    /**
     * Passed straight to Paint.setTextSize, so it is in pixels.
     */
    private float fontSize = 40;
    private Typeface fontTypeface;

    public FillTextView(Context context) {
        this(context, null);
    }

    public FillTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FillTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's constraints are ignored. Both sizes come from measureContent, so the view
        // stays 0 by 0 until content is set.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(fontWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(fontHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = 0;
        float lineHeight;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // fontMetrics.top is negative (above the baseline), so this is the full row height. For
        // example, top -37 and bottom 10 give 47.
        lineHeight = fontMetrics.bottom - fontMetrics.top;
        for (String line : lines) {
            drawWrappedLine(canvas, line, top, lineHeight, fontMetrics.top);
            // Advances by the line's wrapped height, so the next source line starts below every
            // row the current one used.
            top += measureWrappedHeight(line, fontWidth, lineHeight);
        }
    }

    public void setFontWidth(int fontWidth) {
        this.fontWidth = fontWidth;
        refreshText();
    }

    public int getFontWidth() {
        return fontWidth;
    }

    public int getFontHeight() {
        return fontHeight;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        refreshText();
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        refreshText();
    }

    public void setFontTypeface(Typeface typeface) {
        this.fontTypeface = typeface;
        refreshText();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        refreshText();
        invalidate();
    }


    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // Runs while content is still null, so measureContent returns early and both sizes stay 0.
        refreshText();
    }

    private void refreshText() {
        paint.setTextSize(fontSize);
        paint.setColor(fontColor);
        // A null typeface keeps whatever typeface the paint already had.
        if (fontTypeface != null) {
            paint.setTypeface(fontTypeface);
        }

        if (!TextUtils.isEmpty(content)) {
            // split drops trailing empty strings, so "a\n\n" yields the single line "a".
            lines = content.split("\n");
        } else {
            lines = new String[] {""};
        }

        measureContent();
        requestLayout();
    }

    private void measureContent() {
        // Null content leaves fontWidth and fontHeight as they were.
        if (content == null) {
            Logger.log("FillTextView :measureContent: have no content!!!");
            return;
        }

        float width;
        float height;

        // 当 fontWidth 为 0 时，采用内容最大宽度显示
        if (fontWidth == 0) {
            // 获取行内容宽度最大值
            float srcWidth = 0;
            for (String line : lines) {
                float lineWidth = paint.measureText(line);
                if (srcWidth < lineWidth) {
                    srcWidth = lineWidth;
                }
            }
            width = srcWidth;
        } else {
            width = fontWidth;
        }

        height = 0;
        float lineHeight = getPaintHeight();
        for (String line : lines) {
            // The widest line in fit mode equals width and so reaches measureWrappedHeight. No
            // prefix of it exceeds width, so it still counts as one row.
            if (paint.measureText(line) < width) {
                height += lineHeight;
            } else {
                height += measureWrappedHeight(line, width, lineHeight);
            }
        }

        // The cast truncates, so 123.7 becomes 123. The stored value then becomes the wrap width
        // for every later measure and draw.
        this.fontWidth = (int)width;
        this.fontHeight = (int)height;
    }

    /**
     * 递归:绘制自动折行
     *
     * @param canvas     画布
     * @param line       需要折行的line内容
     * @param startHeight 起始点
     * @param lineHeight  行高度
     * @param top         基线垂直offset值
     */
    private void drawWrappedLine(Canvas canvas, String line, float startHeight, float lineHeight, float top) {
        // A row is the longest prefix that fits fontWidth, and takes at least one character.
        int bound = line.length();
        for (int i = 1; i <= bound; i++) {
            float width = paint.measureText(line, 0, i);
            // The bound > 1 check stops a single character from splitting even when it is wider
            // than fontWidth. Math.max gives the row at least one character when the first one
            // alone overflows. Example: fontWidth 100, characters 30 wide, "abcde": i = 4 measures
            // 120, so "abc" is drawn and "de" recurses one lineHeight lower.
            if (width > fontWidth && bound > 1) {
                int end = Math.max(1, i - 1);
                String subLine = line.substring(0, end);
                String leftLine = line.substring(end, bound);
                drawJustifiedLine(canvas, subLine, startHeight, top);
                drawWrappedLine(canvas, leftLine, startHeight + lineHeight, lineHeight, top);
                return;
            }
        }

        // Reached when the rest fits or is a single character. An empty line draws nothing.
        drawJustifiedLine(canvas, line, startHeight, top);
    }

    /**
     * Y轴不变X轴拉升绘制
     *
     * @param canvas      画布
     * @param justifyLine 需要拉伸的line内容
     * @param startHeight 起始点
     * @param top         基线垂直offset值
     */
    private void drawJustifiedLine(Canvas canvas, String justifyLine, float startHeight, float top) {
        int len = justifyLine.length();
        for (int i = 0; i < len; i++) {
            float localWidth = paint.measureText(justifyLine);
            // Spare width is shared between the gaps. For "abc" with 30px characters and fontWidth
            // 100, that is (100 - 90) / 2 = 5.
            float justifiedSpanWidth = len > 1 ? (fontWidth - localWidth) / (float) (len - 1) : 0; // 每个字符间距

            // 文字居中对齐，x 为当前字符的中心
            float startWidth = justifiedSpanWidth * i + paint.measureText(justifyLine, 0, i + 1)
                    - paint.measureText(justifyLine, i, i + 1) / 2.0F;
            // With CENTER alignment, x is the character's centre, which is 15, 50 and 85 for "abc"
            // above. The last character then ends at 100. Subtracting the negative top puts the
            // row's top edge at startHeight.
            canvas.drawText(justifyLine, i, i + 1, startWidth, startHeight - top, paint);
        }
    }

    /**
     * 递归:计算布局高度
     *
     * @param line       需要折行的line内容
     * @param totalWidth  一行的宽度
     * @param lineHeight  行高度
     */
    private float measureWrappedHeight(String line, float totalWidth, float lineHeight) {
        int bound = line.length();
        float height = 0;
        for (int i = 1; i <= bound; i++) {
            float width = paint.measureText(line, 0, i);
            if (width > totalWidth && bound > 1) {
                // Uses the same split point as drawWrappedLine, so measured rows match drawn rows.
                // Each level adds one lineHeight for the row it cuts off.
                String leftLine = line.substring(Math.max(1, i - 1), bound);
                height += lineHeight;
                height += measureWrappedHeight(leftLine, totalWidth, lineHeight);
                return height;
            }
        }
        height += lineHeight;
        return height;
    }

    private float getPaintHeight() {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.bottom - fontMetrics.top;
    }

}
