/*
 * Gson fills this model from template.json by field name: a template has a name, a thumbnail path,
 * pages that hold items, and fonts. Every value, sizes, colours and flags included, stays a
 * string, so callers parse what they need. An array missing from the JSON stays null rather than
 * empty.
 */
package us.renbenix.april.module.puzzletogether.template;

/**
 * A puzzle-together template read from assets/puzzle/<folder>/template.json: pages of items in
 * the poster template formats, and the fonts they use. The base path is the template's asset
 * folder.
 */
public class PuzzleTemplate {
    /**
     * The name is what PuzzleJoinFragment.findTemplate matches, both for a given template id and
     * for an artwork's own one.
     */
    private String name;
    private String thumbnail;
    private PuzzlePage[] pages;
    private PuzzleFont[] fonts;
    /**
     * transient keeps Gson from reading or writing it; PuzzleResourcePath sets it after parsing,
     * and a template made any other way leaves it null.
     */
    private transient String basePath;

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public PuzzlePage[] getPages() {
        return pages;
    }

    public PuzzleFont[] getFonts() {
        return fonts;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * A page: size in template units, background hex colour without "#", layout type name.
     */
    public static class PuzzlePage {
        /**
         * Width and height stay strings and are parsed by their users.
         */
        private String width;
        private String height;
        private String bgColor;
        private String layoutType;
        private PuzzleItem[] items;

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getBgColor() {
            return bgColor;
        }

        public String getLayoutType() {
            return layoutType;
        }

        public PuzzleItem[] getItems() {
            return items;
        }
    }

    /**
     * An item: itemType photo, icon, iconModify, text or textModify; frame "x,y,w,h" in page units.
     */
    public static class PuzzleItem {
        private String itemType;
        private String dataType;
        /**
         * For example "10,20,300,200" means x 10, y 20, width 300 and height 200 in page units.
         */
        private String frame;
        private String textColor;
        private String text;
        private String fontSize;
        private String charSpacing;
        private String lineSpacing;
        private String horAlign;
        private String verAlign;
        /**
         * PuzzleResourcePath.resolve joins a path like this one to a base path, and gives null
         * when it is null or empty.
         */
        private String iconPath;
        private String maskPath;
        /**
         * The flip flags are strings as well.
         */
        private String horFlip;
        private String verFlip;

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

        public String getFontSize() {
            return fontSize;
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

        public String getIconPath() {
            return iconPath;
        }

        public String getMaskPath() {
            return maskPath;
        }

        public String getHorFlip() {
            return horFlip;
        }

        public String getVerFlip() {
            return verFlip;
        }
    }

    /**
     * A font used by the template, known only by its guid.
     */
    public static class PuzzleFont {
        private String guid;

        public String getGuid() {
            return guid;
        }
    }
}
