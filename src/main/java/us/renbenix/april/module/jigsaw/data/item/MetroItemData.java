/*
 * Describes one metro tile: a plain cell plus a colour int, a nested icon cell and a list of text
 * cells, with an offset and a scale for the content. clone makes deep copies of the nested cells,
 * so editing a copied tile's texts or icon leaves the original untouched. equals compares all of
 * these fields, the guid included.
 */
package us.renbenix.april.module.jigsaw.data.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import us.renbenix.april.module.jigsaw.data.JigsawData;

/**
 * A metro tile: background colour, one icon and texts, moved (fractions of the tile) and scaled
 * inside the tile.
 */
public class MetroItemData extends JigsawData.JigsawItemData {
    private int bgColor;
    /**
     * Starts empty; the setter stores the given list itself and may set it to null, which clone
     * keeps as null.
     */
    private List<TextItemData> textDataList = new ArrayList<>();
    private IconItemData iconItemData;
    private String guid;
    private float translateX;
    private float translateY;
    /**
     * Defaults to 1, no scaling.
     */
    private float scale = 1f;

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public List<TextItemData> getTextDataList() {
        return textDataList;
    }

    public void setTextDataList(List<TextItemData> textDataList) {
        this.textDataList = textDataList;
    }

    public IconItemData getIconItemData() {
        return iconItemData;
    }

    public void setIconItemData(IconItemData iconItemData) {
        this.iconItemData = iconItemData;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * super.clone copies the rect; the texts and the icon are then cloned one by one, because the
     * shallow copy would share them. The guid is a String, so sharing it is enough.
     */
    @Override
    public MetroItemData clone() {
        MetroItemData result = (MetroItemData) super.clone();
        if (textDataList != null) {
            result.textDataList = new ArrayList<>();
            for (TextItemData text : textDataList) {
                result.textDataList.add(text.clone());
            }
        }
        if (iconItemData != null) {
            result.iconItemData = iconItemData.clone();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        MetroItemData that = (MetroItemData) o;
        // The texts compare in order through TextItemData.equals; hashCode reuses only the base id
        // and rect, which equal tiles always share.
        return bgColor == that.bgColor && Float.compare(translateX, that.translateX) == 0
                && Float.compare(translateY, that.translateY) == 0 && Float.compare(scale, that.scale) == 0
                && Objects.equals(textDataList, that.textDataList) && Objects.equals(iconItemData, that.iconItemData)
                && Objects.equals(guid, that.guid);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
