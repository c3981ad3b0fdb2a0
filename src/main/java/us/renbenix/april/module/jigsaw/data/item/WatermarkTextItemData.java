/*
 * Holds the settings of one text watermark as plain fields with getters and setters. The static
 * helpers turn a pixel size or offset into a rate of the picture's shorter side, and back again,
 * so one stored value fits pictures of any size. The comparison first defers to the superclass's
 * check and then compares every field of its own. Float fields go through Float.compare, so NaN
 * equals NaN and 0.0 differs from -0.0.
 */
package us.renbenix.april.module.jigsaw.data.item;

import android.graphics.Color;

import java.util.Objects;

import us.renbenix.april.module.jigsaw.data.JigsawData;

/**
 * A text watermark. Text size and frame offsets are rates of the shorter side of the picture
 * they are drawn on; width and height are fractions of the picture's width and height.
 */
public class WatermarkTextItemData extends JigsawData.WatermarkItemData {
    /**
     * Kept as a rate, not pixels; getFontSize turns it into pixels for a given picture.
     */
    private float textSize;
    /**
     * An ARGB colour int; an item that is never given a colour draws white.
     */
    private int textColor = Color.WHITE;
    private String text;
    private float frameOffsetX;
    private float frameOffsetY;
    private int direction;
    private boolean autoHide;
    private String fontGuid;
    private int columnSpace;
    private int lineSpace;
    private float width;
    private float height;
    /**
     * Kept as a string and compared with Objects.equals, so a value that differs only in case
     * counts as a different alignment.
     */
    private String fontAlign = "LEFT";
    private String scaleType;
    /**
     * Starts at 255; nothing in this class clamps a value set later.
     */
    private int textOpacity = 255;

    /**
     * The text size in pixels for a rate on a picture of the given size.
     */
    public static float getFontSize(float rate, float bitmapWidth, float bitmapHeight) {
        // For example, a rate of 0.05 on a 1080 x 1920 picture uses the shorter side 1080 and
        // gives 54 px.
        return rate * Math.min(bitmapWidth, bitmapHeight);
    }

    /**
     * Inverse of getFontSize: 54 px on 1080 x 1920 gives 54 / 1080 = 0.05. The division is in
     * float, so a zero side gives Infinity, or NaN for a zero size.
     */
    public static float getFontSizeRate(float fontSize, int width, int height) {
        return fontSize / Math.min(width, height);
    }

    /**
     * Same rule as the text size: a rate of 0.02 on 1080 x 1920 gives an offset of 21.6 px.
     */
    public static float getFrameOffset(float rate, int width, int height) {
        return rate * Math.min(width, height);
    }

    /**
     * Inverse of getFrameOffset; a zero side gives Infinity or NaN rather than an exception,
     * because the division is in float.
     */
    public static float getFrameOffsetRate(float offset, int width, int height) {
        return offset / Math.min(width, height);
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getFrameOffsetX() {
        return frameOffsetX;
    }

    public void setFrameOffsetX(float frameOffsetX) {
        this.frameOffsetX = frameOffsetX;
    }

    public float getFrameOffsetY() {
        return frameOffsetY;
    }

    public void setFrameOffsetY(float frameOffsetY) {
        this.frameOffsetY = frameOffsetY;
    }

    /**
     * 0 horizontal, 1 vertical.
     */
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public String getFontGuid() {
        return fontGuid;
    }

    public void setFontGuid(String fontGuid) {
        this.fontGuid = fontGuid;
    }

    /**
     * Letter spacing in pixels.
     */
    public int getColumnSpace() {
        return columnSpace;
    }

    public void setColumnSpace(int columnSpace) {
        this.columnSpace = columnSpace;
    }

    /**
     * Line spacing in pixels.
     */
    public int getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * LEFT, CENTER, RIGHT or FILL.
     */
    public String getFontAlign() {
        return fontAlign;
    }

    public void setFontAlign(String fontAlign) {
        this.fontAlign = fontAlign;
    }

    public String getScaleType() {
        return scaleType;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public int getTextOpacity() {
        return textOpacity;
    }

    public void setTextOpacity(int textOpacity) {
        this.textOpacity = textOpacity;
    }

    @Override
    public WatermarkTextItemData clone() {
        // Returns the superclass's copy typed as this class, so callers need no cast.
        return (WatermarkTextItemData) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        // The field comparison below only runs once the superclass's check has passed.
        if (!super.equals(o)) return false;
        WatermarkTextItemData that = (WatermarkTextItemData) o;
        // Float.compare is used in place of == so that a NaN size or offset still equals itself.
        return Float.compare(textSize, that.textSize) == 0 && textColor == that.textColor
                && Float.compare(frameOffsetX, that.frameOffsetX) == 0 && Float.compare(frameOffsetY, that.frameOffsetY) == 0
                && direction == that.direction && autoHide == that.autoHide && columnSpace == that.columnSpace
                && lineSpace == that.lineSpace && Float.compare(width, that.width) == 0
                && Float.compare(height, that.height) == 0 && textOpacity == that.textOpacity
                && Objects.equals(text, that.text) && Objects.equals(fontGuid, that.fontGuid)
                && Objects.equals(fontAlign, that.fontAlign) && Objects.equals(scaleType, that.scaleType);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
