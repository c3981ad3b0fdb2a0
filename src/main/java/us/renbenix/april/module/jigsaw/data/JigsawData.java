/*
 * Holds one collage in memory: the size in template units, the background (colour, texture
 * resource, its alpha and scale), the border rates, the layout type, and two ordered lists of
 * cells and watermarks. clone gives an independent editing copy by cloning each cell and watermark
 * through its own override, so subclass types and mutable rects and matrices are not shared.
 * equals compares every field and both lists in order, while hashCode uses only a subset, which
 * keeps equal collages hashing alike.
 */
package us.renbenix.april.module.jigsaw.data;

import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A collage: its size in template units, background, layout type, item cells and watermarks.
 */
public class JigsawData implements Cloneable {
    private int id;
    private String name;
    private String relativeTemplateName;
    private float width;
    private float height;
    private BackgroundColor bgColor;
    private int bgTexture;
    /**
     * Defaults to 255, full alpha, until something sets it.
     */
    private int bgTextureOpacity = 255;
    /**
     * Defaults to 1, an unscaled texture.
     */
    private float bgTextureScale = 1f;
    private JigsawLayoutType layoutType;
    private float edgeRate;
    private float inSideRate;
    /**
     * Both lists start empty rather than null; the item list can still become null through its
     * setter, which clone tolerates.
     */
    private List<JigsawItemData> jigsawItemDataList = new ArrayList<>();
    /**
     * Kept non-null by its setter, which clone relies on when it iterates the watermarks.
     */
    private List<WatermarkItemData> jigsawWaterMarkItemDataList = new ArrayList<>();

    /**
     * Returns a new instance on each call; because BackgroundColor compares by value, it equals
     * any other white background.
     */
    public static BackgroundColor getDefaultBgColor() {
        return new BackgroundColor(Color.WHITE);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelativeTemplateName() {
        return relativeTemplateName;
    }

    public void setRelativeTemplateName(String relativeTemplateName) {
        this.relativeTemplateName = relativeTemplateName;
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

    public BackgroundColor getBgColor() {
        return bgColor;
    }

    public void setBgColor(BackgroundColor bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * A drawable resource id, 0 for none.
     */
    public int getBgTexture() {
        return bgTexture;
    }

    public void setBgTexture(int bgTexture) {
        this.bgTexture = bgTexture;
    }

    /**
     * Alpha 0-255.
     */
    public int getBgTextureOpacity() {
        return bgTextureOpacity;
    }

    public void setBgTextureOpacity(int bgTextureOpacity) {
        this.bgTextureOpacity = bgTextureOpacity;
    }

    public float getBgTextureScale() {
        return bgTextureScale;
    }

    public void setBgTextureScale(float bgTextureScale) {
        this.bgTextureScale = bgTextureScale;
    }

    public JigsawLayoutType getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(JigsawLayoutType layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * The outer border width as a fraction of the reference edge size.
     */
    public float getEdgeRate() {
        return edgeRate;
    }

    public void setEdgeRate(float edgeRate) {
        this.edgeRate = edgeRate;
    }

    /**
     * A rate of zero or below counts as no outer border rate.
     */
    public boolean hasEdgeRate() {
        return edgeRate > 0;
    }

    /**
     * The border width between cells as a fraction of the reference inside size.
     */
    public float getInSideRate() {
        return inSideRate;
    }

    public void setInSideRate(float inSideRate) {
        this.inSideRate = inSideRate;
    }

    /**
     * The same test, applied to the inner border rate.
     */
    public boolean hasInSideRate() {
        return inSideRate > 0;
    }

    public List<JigsawItemData> getJigsawItemDataList() {
        return jigsawItemDataList;
    }

    /**
     * Stores the given list itself, so later changes to it show in the collage; null is accepted
     * and kept as null.
     */
    public void setJigsawItemDataList(List<JigsawItemData> jigsawItemDataList) {
        this.jigsawItemDataList = jigsawItemDataList;
    }

    public List<WatermarkItemData> getJigsawWaterMarkItemDataList() {
        return jigsawWaterMarkItemDataList;
    }

    public void setJigsawWaterMarkItemDataList(List<WatermarkItemData> list) {
        // Ensures a non-null list, which clone needs because it iterates the watermarks without a
        // null check.
        this.jigsawWaterMarkItemDataList = list == null ? new ArrayList<WatermarkItemData>() : list;
    }

    /**
     * super.clone copies every field shallowly, so bgColor, the strings and the layout enum are
     * shared; BackgroundColor has a final field and no setter, so sharing it cannot carry edits
     * across. The two lists are then rebuilt with per-element clones, and each clone call
     * dispatches to the element's own subclass override.
     */
    @Override
    public JigsawData clone() {
        try {
            JigsawData result = (JigsawData) super.clone();
            // A null item list stays null in the copy instead of becoming empty.
            if (jigsawItemDataList != null) {
                result.jigsawItemDataList = new ArrayList<>();
                for (JigsawItemData item : jigsawItemDataList) {
                    result.jigsawItemDataList.add(item.clone());
                }
            }
            result.jigsawWaterMarkItemDataList = new ArrayList<>();
            for (WatermarkItemData item : jigsawWaterMarkItemDataList) {
                result.jigsawWaterMarkItemDataList.add(item.clone());
            }
            return result;
        } catch (CloneNotSupportedException e) {
            // JigsawData implements Cloneable, so Object.clone does not throw here; the
            // AssertionError only marks an impossible path.
            throw new AssertionError(e);
        }
    }

    /**
     * Float.compare treats two NaN values as equal and 0.0 and -0.0 as different, unlike ==. The
     * lists compare element by element in order, so the same cells in another order make two
     * collages unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JigsawData that = (JigsawData) o;
        return id == that.id && Float.compare(width, that.width) == 0 && Float.compare(height, that.height) == 0
                && bgTexture == that.bgTexture && bgTextureOpacity == that.bgTextureOpacity
                && Float.compare(bgTextureScale, that.bgTextureScale) == 0
                && Float.compare(edgeRate, that.edgeRate) == 0 && Float.compare(inSideRate, that.inSideRate) == 0
                && Objects.equals(name, that.name) && Objects.equals(relativeTemplateName, that.relativeTemplateName)
                && Objects.equals(bgColor, that.bgColor) && layoutType == that.layoutType
                && Objects.equals(jigsawItemDataList, that.jigsawItemDataList)
                && Objects.equals(jigsawWaterMarkItemDataList, that.jigsawWaterMarkItemDataList);
    }

    /**
     * Hashes only id, name, size, layout type and items. Every field it reads is also compared by
     * equals, so equal collages always share a hash code, while watermark and background changes
     * leave the hash unchanged.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, name, width, height, layoutType, jigsawItemDataList);
    }

    /**
     * Layout type names as the templates store them.
     */
    public enum JigsawLayoutType {
        /**
         * The names must match the stored spellings character for character, apectresizable
         * included.
         */
        fixed, resizable, splice, free, apectresizable
    }

    /**
     * A plain background colour; also the tag of a colour swatch.
     */
    public static class BackgroundColor {
        /**
         * Final, so an instance never changes and copies of a collage can share it.
         */
        private final int color;

        public BackgroundColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        /**
         * Equality and the hash both rest on the ARGB int alone, so two instances built from the
         * same int match, for example as swatch tags or inside JigsawData.equals.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof BackgroundColor && ((BackgroundColor) o).color == color;
        }

        @Override
        public int hashCode() {
            return color;
        }
    }

    /**
     * One cell of the collage. The rect is in fractions of the collage size; the border flags mark
     * the edges that lie on the collage's outer border.
     */
    public static class JigsawItemData implements Cloneable {
        private int id;
        /**
         * Starts as an empty rect at the origin rather than null. The setter stores the given rect
         * itself, so a caller that keeps editing that rect also edits the cell.
         */
        private RectF rectF = new RectF();
        /**
         * The four flags take part in equals but not in hashCode.
         */
        private boolean leftBorder;
        private boolean topBorder;
        private boolean rightBorder;
        private boolean bottomBorder;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public RectF getRectF() {
            return rectF;
        }

        public void setRectF(RectF rectF) {
            this.rectF = rectF;
        }

        public boolean isLeftBorder() {
            return leftBorder;
        }

        public void setLeftBorder(boolean leftBorder) {
            this.leftBorder = leftBorder;
        }

        public boolean isTopBorder() {
            return topBorder;
        }

        public void setTopBorder(boolean topBorder) {
            this.topBorder = topBorder;
        }

        public boolean isRightBorder() {
            return rightBorder;
        }

        public void setRightBorder(boolean rightBorder) {
            this.rightBorder = rightBorder;
        }

        public boolean isBottomBorder() {
            return bottomBorder;
        }

        public void setBottomBorder(boolean bottomBorder) {
            this.bottomBorder = bottomBorder;
        }

        /**
         * Object.clone copies the id and flags; the rect is then copied with the RectF copy
         * constructor, so moving the clone's cell leaves the original's rect unchanged. Subclasses
         * reach this through super.clone, so their own fields are first copied shallowly and then
         * patched by their overrides.
         */
        @Override
        public JigsawItemData clone() {
            try {
                JigsawItemData result = (JigsawItemData) super.clone();
                if (rectF != null) {
                    result.rectF = new RectF(rectF);
                }
                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * getClass rather than instanceof means a plain cell never equals a subclass cell with the
         * same id and rect, and it lets subclasses cast after calling super.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            JigsawItemData that = (JigsawItemData) o;
            return id == that.id && leftBorder == that.leftBorder && topBorder == that.topBorder
                    && rightBorder == that.rightBorder && bottomBorder == that.bottomBorder
                    && Objects.equals(rectF, that.rectF);
        }

        /**
         * Built from id and rect only. Subclasses reuse it or add to it, and it stays consistent
         * with every equals override because those overrides always compare these fields through
         * super.equals.
         */
        @Override
        public int hashCode() {
            return Objects.hash(id, rectF);
        }
    }

    /**
     * A mark laid over the collage: a text or a shape. Its translation is a fraction of the
     * collage size, its angle in degrees.
     */
    public static class WatermarkItemData implements Cloneable {
        private float translateX;
        private float translateY;
        /**
         * Defaults to 1, an unscaled mark.
         */
        private float zoom = 1f;
        private float angle;
        /**
         * Compared by equals but left out of hashCode, which stays consistent because equal marks
         * still share the four hashed values.
         */
        private boolean change;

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

        public float getZoom() {
            return zoom;
        }

        public void setZoom(float zoom) {
            this.zoom = zoom;
        }

        public float getAngle() {
            return angle;
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }

        public boolean isChange() {
            return change;
        }

        public void setChange(boolean change) {
            this.change = change;
        }

        /**
         * Every field is a primitive, so the shallow copy from Object.clone is already
         * independent; ShapeItemData adds only a String, which needs no copy either.
         */
        @Override
        public WatermarkItemData clone() {
            try {
                return (WatermarkItemData) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            WatermarkItemData that = (WatermarkItemData) o;
            return Float.compare(translateX, that.translateX) == 0 && Float.compare(translateY, that.translateY) == 0
                    && Float.compare(zoom, that.zoom) == 0 && Float.compare(angle, that.angle) == 0
                    && change == that.change;
        }

        @Override
        public int hashCode() {
            return Objects.hash(translateX, translateY, zoom, angle);
        }
    }
}
