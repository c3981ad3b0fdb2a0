/*
 * Lays out and draws a multi-line text watermark one code point at a time, either as rows
 * (layoutMode 0) or as columns (layoutMode 1). prepareLayout reads the anchor point first, then
 * sets up the shared paint, splits the text into lines and measures the box. Next it calls the
 * base class and moves the box back onto that anchor, so a size change keeps the anchored point in
 * place. draw then positions each glyph with charX or charY, maps it through the matrix, and
 * scales and rotates the canvas about that point. Setters only store a value and call invalidate,
 * so new values take effect at the next layout.
 */
package us.renbenix.april.module.edit.b;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.jigsaw.data.item.WatermarkTextItemData;
import us.renbenix.april.module.view.keyboard.FontView;
import us.renbenix.common.log.Logger;
import us.renbenix.resource.font.PGFontAPI;

public class TextWatermark extends Watermark {

    public static final String DEFAULT_FONT = FontView.Fonts.DEFAULT;
    public static final int DEFAULT_PADDING_X = AppEnvironment.getInstance().dpToPx(15.0F);
    public static final int DEFAULT_PADDING_Y = AppEnvironment.getInstance().dpToPx(9.0F);

    /**
     * Integer.MIN_VALUE means no cached mode; minWidth and minHeight are honoured only while this
     * is set and equals layoutMode.
     */
    private int cachedLayoutMode = Integer.MIN_VALUE;
    /**
     * -Integer.MAX_VALUE marks each of these as unset; offsetX and offsetY only change through
     * moveBy.
     */
    private float offsetX = -Integer.MAX_VALUE, offsetY = -Integer.MAX_VALUE, minWidth = -Integer.MAX_VALUE, minHeight = -Integer.MAX_VALUE;
    /**
     * One-shot flag: the next prepareLayout anchors on "CENTER" instead of anchorPlace and then
     * clears it.
     */
    private boolean centered = false;

    private float textSize = 40;
    private int color = Color.BLUE;
    private String fontName = DEFAULT_FONT;
    private String alignment = "LEFT";  //LEFT  CENTER  RIGHT，其他值为两边对齐
    private String[] lines;
    private String text;
    private int layoutMode = 0; //layout的模式  0：水平   1：竖直
    private int lineSpacing;    //行距
    private int letterSpacing;  //字距
    /**
     * -1 means unset, and prepareLayout replaces it with the default, so setting -1 later also
     * brings back the default.
     */
    private float paddingX = -1;
    private float paddingY = -1;

    private WatermarkTextItemData itemData;

    public TextWatermark() {
        super();
        this.type = "TEXT";
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void prepareLayout() {
        String place = centered ? "CENTER" : anchorPlace;
        // The anchor is taken before the size changes so that alignToAnchor can move the resized
        // box back onto the same point.
        float[] anchor = getAnchor(place);

        paint.setColor(color);
        paint.setTextSize(textSize);

        Typeface typeface = PGFontAPI.getInstance().getTypeface(fontName);
        if (typeface != null) paint.setTypeface(typeface);

        if (paddingX == -1) paddingX = DEFAULT_PADDING_X;
        if (paddingY == -1) paddingY = DEFAULT_PADDING_Y;

        // Null or empty text still yields one empty line, so the drawing loops always have an
        // array to walk.
        if (!TextUtils.isEmpty(text)) {
            lines = text.split("\n");
        } else {
            lines = new String[]{""};
        }

        // The shadow falls 5 px along the writing direction: to the right for rows, downward for
        // columns.
        if (shadowEnabled) {
            if (layoutMode == 0) paint.setShadowLayer(3, 5, 0, Color.BLACK);
            else paint.setShadowLayer(3, 0, 5, Color.BLACK);
        } else {
            paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        }

        // With no cached mode, or a changed mode, the measured size is used as it is; otherwise
        // the box only grows to the minimum, e.g. measured width 120 with minWidth 200 gives 200.
        if (cachedLayoutMode == Integer.MIN_VALUE || cachedLayoutMode != layoutMode) {
            layoutWidth = measureWidth();
            layoutHeight = measureHeight();
        } else {
            float width = measureWidth();
            float height = measureHeight();
            layoutWidth = (minWidth == -Integer.MAX_VALUE) ? width : Math.max(width, minWidth);
            layoutHeight = (minHeight == -Integer.MAX_VALUE) ? height : Math.max(height, minHeight);
        }

        super.prepareLayout();

        alignToAnchor(place, anchor);
        centered = false;
    }

    /**
     * 按给定的偏移量移动文字水印
     */
    public void moveBy(float deltaX, float deltaY) {
        // postTranslate moves the box in mapped (screen) space on top of any scale and rotation
        // already in the matrix.
        offsetX += deltaX;
        offsetY += deltaY;

        matrix.postTranslate(deltaX, deltaY);

        invalidate();
    }

    public float getPaddingX() {
        return paddingX;
    }

    public void setPaddingX(float paddingX) {
        this.paddingX = paddingX;
        invalidate();
    }

    public float getPaddingY() {
        return paddingY;
    }

    public void setPaddingY(float paddingY) {
        this.paddingY = paddingY;
        invalidate();
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
        invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        invalidate();
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        invalidate();
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
        invalidate();
    }

    /**
     * Base drawing comes first and the glyphs go on top; any layoutMode other than 0 or 1 draws no
     * text.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // 按排列方向绘制字符
        if (layoutMode == 0) drawHorizontal(canvas);
        if (layoutMode == 1) drawVertical(canvas);
    }

    /**
     * None of these four setters calls invalidate, so their values apply at the next
     * prepareLayout.
     */
    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void setCachedLayoutMode(int cachedLayoutMode) {
        this.cachedLayoutMode = cachedLayoutMode;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }

    public float getMinHeight() {
        return minHeight;
    }

    public float getMinWidth() {
        return minWidth;
    }

    @Override
    public float[] getAnchor(String anchor) {
        if (layoutMode == 0) {
            return super.getAnchor(anchor);
        } else if (layoutMode == 1) {
            float[] p;
            if (layoutWidth != Integer.MIN_VALUE && layoutHeight != Integer.MIN_VALUE) {
                if ("LEFT".equals(anchor)) {
                    p = new float[]{layoutWidth / 2.0f, 0.0f};
                    matrix.mapPoints(p);
                } else if ("RIGHT".equals(anchor)) {
                    p = new float[]{layoutWidth / 2.0f, layoutHeight};
                    matrix.mapPoints(p);
                } else {
                    p = new float[]{layoutWidth / 2.0f, layoutHeight / 2.0f};
                    matrix.mapPoints(p);
                }
                return p;
            }
        }

        return new float[]{-Integer.MAX_VALUE, -Integer.MAX_VALUE};
    }

    @Override
    public void alignToAnchor(String anchor, float[] p) {
        if (layoutMode == 0) {
            super.alignToAnchor(anchor, p);
        }
        if (layoutMode == 1 && p[0] != -Integer.MAX_VALUE && p[1] != -Integer.MAX_VALUE) {
            float[] localPoint;
            if ("LEFT".equals(anchor)) {
                localPoint = new float[]{layoutWidth / 2.0f, 0.0f};
                matrix.mapPoints(localPoint);
                translate(p[0] - localPoint[0], p[1] - localPoint[1]);
            } else if ("RIGHT".equals(anchor)) {
                localPoint = new float[]{layoutWidth / 2.0f, layoutHeight};
                matrix.mapPoints(localPoint);
                translate(p[0] - localPoint[0], p[1] - localPoint[1]);
            } else {
                localPoint = new float[]{layoutWidth / 2.0f, layoutHeight / 2.0f};
                matrix.mapPoints(localPoint);
                translate(p[0] - localPoint[0], p[1] - localPoint[1]);
            }
        }
    }

    /**
     * The base copy is made first; fontName and text are then set on it, and strings are immutable
     * so they can be shared.
     */
    protected TextWatermark copyState() throws CloneNotSupportedException {
        TextWatermark copyLayer = (TextWatermark) super.copy();
        copyLayer.fontName = fontName;
        copyLayer.text = text;
        return copyLayer;
    }

    /**
     * Row i starts at i × (bottom − top + lineSpacing) + paddingY/2. Drawing at y − metrics.top
     * puts the baseline below that row top, because top is negative; e.g. top −30, bottom 8,
     * spacing 4 puts rows 42 px apart.
     */
    private void drawHorizontal(Canvas canvas) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < lines.length; i++) {
            float y = (metrics.bottom - metrics.top + lineSpacing) * i + paddingY / 2;
            for (int j = 0; j < glyphCount(lines[i]); j++) {
                float x = charX(lines, i, j);
                float[] p = new float[]{x, y};
                matrix.mapPoints(p);
                canvas.save();
                canvas.scale(scale, scale, p[0], p[1]);
                canvas.rotate(rotation, p[0], p[1]);
                // Code-point offsets keep a surrogate pair together as one glyph.
                int start = lines[i].offsetByCodePoints(0, j);
                int end = lines[i].offsetByCodePoints(0, j + 1);
                // charX gives the glyph's right edge; subtracting half its width with a
                // CENTER-aligned paint centres the glyph on that position.
                canvas.drawText(lines[i], start, end, p[0] - paint.measureText(lines[i], start, end) / 2, p[1] - metrics.top, paint);
                canvas.restore();
            }
        }
    }

    /**
     * x comes from measuring the line up to and including glyph j, plus one letterSpacing for each
     * earlier glyph; only the starting offset changes with the alignment.
     */
    private float charX(String lines[], int i, int j) {
        float x;
        String line = lines[i];
        int end = line.offsetByCodePoints(0, j + 1);
        int count = glyphCount(line);
        if ("LEFT".equals(alignment)) {
            x = paint.measureText(line, 0, end) + letterSpacing * j + paddingX / 2;
        } else if ("RIGHT".equals(alignment)) {
            float textWidth = textWidth(line) + (count - 1) * letterSpacing;
            float space = layoutWidth - textWidth;
            // For right alignment, the leftover width goes before the text and half of paddingX is
            // kept at the right edge.
            x = space + paint.measureText(line, 0, end) + letterSpacing * j - paddingX / 2;
        } else if ("CENTER".equals(alignment)) {
            float textWidth = textWidth(line) + (count - 1) * letterSpacing;
            float space = (layoutWidth - textWidth) / 2;
            x = space + paint.measureText(line, 0, end) + letterSpacing * j;
        } else {
            if (count > 1) {
                float textWidth = textWidth(line) + (count - 1) * letterSpacing;
                // Justify: width left after padding and text is split evenly over the count − 1
                // gaps.
                float space = (layoutWidth - paddingX - textWidth) / (count - 1);
                x = paint.measureText(line, 0, end) + (letterSpacing + space) * j + paddingX / 2;
            } else {
                float textWidth = textWidth(line) + (count - 1) * letterSpacing;
                float space = (layoutWidth - textWidth) / 2;
                x = space + paint.measureText(line, 0, end) + letterSpacing * j;
            }
        }
        return x;
    }

    /**
     * Each line becomes one column, placed left to right in line order. Each glyph is centred on
     * its column using the column's widest glyph.
     */
    private void drawVertical(Canvas canvas) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < lines.length; i++) {
            // Empty lines draw nothing here, but columnOffset still gives them width, so they
            // remain as blank columns.
            if (lines[i] == null || lines[i].length() < 1) continue;
            float width = maxCharWidth(lines[i]);
            // columnOffset includes column i itself, so x is the right edge of column i plus the
            // gaps between columns.
            float x = columnOffset(lines, i) + letterSpacing * i + paddingX / 2;
            for (int j = 0; j < glyphCount(lines[i]); j++) {
                float y = charY(lines, i, j, metrics.bottom - metrics.top);
                float[] p = new float[]{x, y};
                matrix.mapPoints(p);
                canvas.save();
                canvas.scale(scale, scale, p[0], p[1]);
                canvas.rotate(rotation, p[0], p[1]);
                canvas.drawText(lines[i], lines[i].offsetByCodePoints(0, j), lines[i].offsetByCodePoints(0, j + 1),
                        p[0] - width / 2, p[1] - metrics.top, paint);
                canvas.restore();
            }
        }
    }

    /**
     * Within a column, lineSpacing separates glyphs vertically, while letterSpacing separates the
     * columns.
     */
    private float charY(String lines[], int i, int j, float charHeight) {
        float y;
        int count = glyphCount(lines[i]);
        if ("LEFT".equals(alignment)) {
            y = j * (lineSpacing + charHeight) + paddingY / 2;
        } else if ("RIGHT".equals(alignment)) {
            float height = count * charHeight + (count - 1) * lineSpacing;
            float space = layoutHeight - height;
            y = space + j * (lineSpacing + charHeight) - paddingY / 2;
        } else if ("CENTER".equals(alignment)) {
            float height = count * charHeight + (count - 1) * lineSpacing;
            float space = (layoutHeight - height) / 2;
            y = space + j * (lineSpacing + charHeight);
        } else if (count > 1) {
            float height = count * charHeight + (count - 1) * lineSpacing;
            float space = layoutHeight - paddingY - height;
            // e.g. layoutHeight 300, paddingY 18, charHeight 40, 3 glyphs, lineSpacing 0 give
            // space 162 and y = 9, 130, 251, so the last glyph ends at 291 = 300 − 9.
            y = (space / (count - 1) + (lineSpacing + charHeight)) * j + paddingY / 2;
        } else {
            // 单个字符无法两边对齐，居中显示
            float height = count * charHeight + (count - 1) * lineSpacing;
            float space = (layoutHeight - height) / 2;
            y = space + j * (lineSpacing + charHeight);
        }
        return y;
    }

    /**
     * Adds up the widths of columns 0 through i inclusive; an empty line counts as wide as "A" so
     * it still takes up a column.
     */
    private float columnOffset(String lines[], int i) {
        float offset = 0;
        for (int j = 0; j <= i; j++) {
            if (lines[j].length() > 0) offset += maxCharWidth(lines[j]);
            else offset += maxCharWidth("A");
        }
        return offset;
    }

    /**
     * The widest single code point in the line; an empty line gives 0.
     */
    private float maxCharWidth(String line) {
        float width = 0;
        for (int i = 0; i < line.length(); i = line.offsetByCodePoints(i, 1)) {
            float measureWidth = paint.measureText(line, i, line.offsetByCodePoints(i, 1));
            if (measureWidth > width) width = measureWidth;
        }
        return width;
    }

    private float lineHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.bottom - metrics.top;
    }

    private float textWidth(String text) {
        return paint.measureText(text);
    }

    /**
     * Counts code points, not chars, to match the per-glyph drawing loops.
     */
    private static int glyphCount(String line) {
        return line.codePointCount(0, line.length());
    }

    /**
     * Null text logs and gives 0. Rows take the widest line plus its letter gaps; columns take all
     * column widths plus the gaps between them, and both add paddingX. A line with no glyphs gives
     * a negative gap term and so never raises the width.
     */
    private float measureWidth() {
        float width = 0;
        if (text == null) {
            Logger.log("TextMark", "have no content in TextWaterMark");
        } else if (layoutMode == 0) {
            for (String line : lines) {
                float measureWidth = textWidth(line);
                float currentWidth = measureWidth + (glyphCount(line) - 1) * letterSpacing;
                if (width < currentWidth) width = currentWidth;
            }
            width += paddingX;

        } else if (layoutMode == 1) {
            width += columnOffset(lines, lines.length - 1) + letterSpacing * (lines.length - 1) + paddingX;
        }

        return width;
    }

    /**
     * Rows stack every line; in column mode the tallest column decides the height. Both add
     * paddingY, and null text gives 0.
     */
    private float measureHeight() {
        float height = 0;
        if (text == null) {
            Logger.log("TextMark", "have no content in TextWaterMark");
        } else {
            float charHeight = lineHeight();
            if (layoutMode == 0) {
                height = charHeight * lines.length + lineSpacing * (lines.length - 1) + paddingY;
            } else if (layoutMode == 1) {
                int count = 0;
                for (String line : lines) {
                    if (count < glyphCount(line)) count = glyphCount(line);
                }
                height = charHeight * count + lineSpacing * (count - 1) + paddingY;
            }
        }
        return height;
    }

    /**
     * Both clone and copy go through copyState, so either call produces the same kind of copy.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyState();
    }

    @Override
    protected Watermark copy() throws CloneNotSupportedException {
        return copyState();
    }

    public void setItemData(WatermarkTextItemData itemData) {
        this.itemData = itemData;
    }

    public WatermarkTextItemData getItemData() {
        return itemData;
    }
}
