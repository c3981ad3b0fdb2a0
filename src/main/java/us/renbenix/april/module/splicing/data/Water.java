/*
 * Maps the water, water_font, water_data and water_item tables through xUtils annotations. Only
 * fields marked @Column are read from rows. The fonts, data and items arrays have no column
 * mapping and stay null until filled through their setters, which are the only setters in these
 * classes. Every other field can only be read.
 */
package us.renbenix.april.module.splicing.data;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A splice watermark of spliceWater.db: its folder key, fonts, and data blocks of text and icon
 * items. Fonts and data rows point at the water by parentId, items at their data block.
 */
@Table(name = "water")
public class Water {
    /**
     * id and key have getters but no setters, so their values come only from the table row.
     */
    @Column(name = "id")
    private int id;
    @Column(name = "key")
    private String key;
    private Font[] fonts;
    private Data[] data;

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public Font[] getFonts() {
        return fonts;
    }

    public void setFonts(Font[] fonts) {
        this.fonts = fonts;
    }

    public Data[] getData() {
        return data;
    }

    public void setData(Data[] data) {
        this.data = data;
    }

    @Table(name = "water_font")
    public static class Font {
        @Column(name = "guid")
        private String guid;

        public String getGuid() {
            return guid;
        }
    }

    /**
     * A block of items laid out on a width x height frame, stored as text.
     */
    @Table(name = "water_data")
    public static class Data {
        @Column(name = "id")
        private int id;
        /**
         * Width and height are stored as text, so callers must parse them before doing any
         * arithmetic.
         */
        @Column(name = "width")
        private String width;
        @Column(name = "height")
        private String height;
        /**
         * Like the arrays on Water, this has no column mapping and is null until setItems is
         * called.
         */
        private Item[] items;

        public int getId() {
            return id;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public Item[] getItems() {
            return items;
        }

        public void setItems(Item[] items) {
            this.items = items;
        }
    }

    /**
     * A textModify or iconModify item, in the template formats of posters (frame "x,y,w,h", colour
     * hex without "#", spacing per mille, align codes 0-3).
     */
    @Table(name = "water_item")
    public static class Item {
        @Column(name = "itemType")
        private String itemType;
        @Column(name = "dataType")
        private String dataType;
        /**
         * The frame holds four comma-separated values as one string; nothing here splits or checks
         * it.
         */
        @Column(name = "frame")
        private String frame;
        @Column(name = "textColor")
        private String textColor;
        @Column(name = "text")
        private String text;
        @Column(name = "charSpacing")
        private String charSpacing;
        @Column(name = "lineSpacing")
        private String lineSpacing;
        @Column(name = "horAlign")
        private String horAlign;
        @Column(name = "verAlign")
        private String verAlign;
        /**
         * The only column that describes an icon; the remaining columns describe text.
         */
        @Column(name = "icoPath")
        private String icoPath;

        public String getItemType() {
            return itemType;
        }

        public String getDataType() {
            return dataType;
        }

        public String getFrame() {
            return frame;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getText() {
            return text;
        }

        public String getCharSpacing() {
            return charSpacing;
        }

        public String getLineSpacing() {
            return lineSpacing;
        }

        public String getHorAlign() {
            return horAlign;
        }

        public String getVerAlign() {
            return verAlign;
        }

        public String getIcoPath() {
            return icoPath;
        }
    }
}
