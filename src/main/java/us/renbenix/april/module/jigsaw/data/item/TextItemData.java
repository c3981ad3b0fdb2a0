/*
 * Describes a text cell: content, colour, font resource, alignment and a relative size. Its fields
 * are primitives, Strings and one PGFontResItem reference, so clone copies the rect through the
 * base class and shares the font item between the copies. equals compares all fields, fontResItem
 * through its own equals.
 */
package us.renbenix.april.module.jigsaw.data.item;

import android.graphics.Color;
import android.view.Gravity;

import java.util.Objects;

import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.resource.font.model.PGFontResItem;

/**
 * A text cell. The size rate is the text size as a fraction of the cell's reference size; a
 * clickable text opens the keyboard.
 */
public class TextItemData extends JigsawData.JigsawItemData {
    private boolean click;
    /**
     * New text cells default to opaque black.
     */
    private int textColor = Color.BLACK;
    /**
     * Zero until set; for example, 0.05 against a 1000 px reference gives a 50 px text size.
     */
    private float sizeRate;
    private PGFontResItem fontResItem;
    private boolean textJustify;
    /**
     * Gravity flags combine by bitwise or; the default places the text at the top left.
     */
    private int gravity = Gravity.TOP | Gravity.LEFT;
    private String content;

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getSizeRate() {
        return sizeRate;
    }

    public void setSizeRate(float sizeRate) {
        this.sizeRate = sizeRate;
    }

    public PGFontResItem getFontResItem() {
        return fontResItem;
    }

    public void setFontResItem(PGFontResItem fontResItem) {
        this.fontResItem = fontResItem;
    }

    public boolean isTextJustify() {
        return textJustify;
    }

    public void setTextJustify(boolean textJustify) {
        this.textJustify = textJustify;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public TextItemData clone() {
        return (TextItemData) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        TextItemData that = (TextItemData) o;
        return click == that.click && textColor == that.textColor && Float.compare(sizeRate, that.sizeRate) == 0
                && textJustify == that.textJustify && gravity == that.gravity
                && Objects.equals(fontResItem, that.fontResItem) && Objects.equals(content, that.content);
    }

    /**
     * Only the base id and rect are hashed, so texts that differ only in content share a hash but
     * still compare unequal.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
