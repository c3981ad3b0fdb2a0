/*
 * Holds the data of one splice recommendation: a filter, a frame string, an icon string and a text
 * style, with SpliceText and SpliceFilter nested inside. SpliceRecommend.equals hands the filter
 * and text fields to the nested equals methods, so two recommendations match only when every
 * nested field matches too. All three classes are plain getter and setter beans with no checks.
 * Object fields start as null and int fields as 0.
 */
package us.renbenix.april.module.splicing.data;

/**
 * Mutable value type whose equals and hashCode cover all four fields. A null field equals only
 * null.
 */
public class SpliceRecommend {
    /**
     * Compared through SpliceFilter.equals, which needs type and index to be equal before it
     * compares any string.
     */
    private SpliceFilter filter;
    /**
     * frame and icon are compared as exact text, so case and spacing count.
     */
    private String frame;
    private String icon;
    /**
     * Compared through SpliceText.equals, so a single differing style field makes two
     * recommendations unequal.
     */
    private SpliceText text;

    public SpliceFilter getFilter() {
        return filter;
    }

    public void setFilter(SpliceFilter filter) {
        this.filter = filter;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public SpliceText getText() {
        return text;
    }

    public void setText(SpliceText text) {
        this.text = text;
    }

    /**
     * Mixing these objects with instances of other classes always gives false, because the
     * getClass check rejects subclasses too.
     */
    @Override
    public boolean equals(Object o) {
        // An object always equals itself, even when all its fields are null.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpliceRecommend that = (SpliceRecommend) o;

        // Each of these lines is a null-safe comparison: two nulls match, a single null fails, and
        // otherwise String.equals decides.
        if (frame != null ? !frame.equals(that.frame) : that.frame != null) return false;
        if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
        // filter is checked only after the two strings have matched.
        if (filter != null ? !filter.equals(that.filter) : that.filter != null) return false;
        // The last field's result is returned directly instead of through another early return.
        return text != null ? text.equals(that.text) : that.text == null;

    }

    /**
     * Uses exactly the fields equals uses, so a field added to one must be added to the other.
     * Changing a field through a setter while the object is a hash key makes it unfindable.
     */
    @Override
    public int hashCode() {
        // A null field hashes as 0. Example: frame "a" (hash 97) with the other fields null gives
        // 97 * 31^3 = 2,889,727.
        int result = frame != null ? frame.hashCode() : 0;
        // Each step multiplies the running total by 31 before adding the next hash, so field order
        // matters. For example, frame "a" with icon null gives 97 * 31^3, but icon "a" with frame
        // null gives 97 * 31^2.
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        // Uses SpliceFilter.hashCode, which matches the filter equality used in equals.
        result = 31 * result + (filter != null ? filter.hashCode() : 0);
        // Uses SpliceText.hashCode, so two equal text styles add the same amount here.
        result = 31 * result + (text != null ? text.hashCode() : 0);
        // Any overflow in the sum above wraps around silently in int arithmetic.
        return result;
    }

    /**
     * Equality and hashing cover all fourteen fields, including the int type.
     */
    public static class SpliceText {
        /**
         * Numeric- and flag-like values are kept as Strings and compared as text, so "12" and
         * "12.0" are unequal.
         */
        private String charSpacing;
        private String font;
        private String fontSize;
        private String frame;
        private String horAlign;
        private String horFlip;
        private String lineSpacing;
        private String rowCount;
        private String text;
        private String textColor;
        private String textOri;
        /**
         * The only primitive field in SpliceText: it defaults to 0 when never set and, unlike the
         * Strings, can never be null.
         */
        private int type;
        private String verAlign;
        private String verFlip;

        public String getCharSpacing() {
            return charSpacing;
        }

        public void setCharSpacing(String charSpacing) {
            this.charSpacing = charSpacing;
        }

        public String getFont() {
            return font;
        }

        public void setFont(String font) {
            this.font = font;
        }

        public String getFontSize() {
            return fontSize;
        }

        public void setFontSize(String fontSize) {
            this.fontSize = fontSize;
        }

        public String getFrame() {
            return frame;
        }

        public void setFrame(String frame) {
            this.frame = frame;
        }

        public String getHorAlign() {
            return horAlign;
        }

        public void setHorAlign(String horAlign) {
            this.horAlign = horAlign;
        }

        public String getHorFlip() {
            return horFlip;
        }

        public void setHorFlip(String horFlip) {
            this.horFlip = horFlip;
        }

        public String getLineSpacing() {
            return lineSpacing;
        }

        public void setLineSpacing(String lineSpacing) {
            this.lineSpacing = lineSpacing;
        }

        public String getRowCount() {
            return rowCount;
        }

        public void setRowCount(String rowCount) {
            this.rowCount = rowCount;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public String getTextOri() {
            return textOri;
        }

        public void setTextOri(String textOri) {
            this.textOri = textOri;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getVerAlign() {
            return verAlign;
        }

        public void setVerAlign(String verAlign) {
            this.verAlign = verAlign;
        }

        public String getVerFlip() {
            return verFlip;
        }

        public void setVerFlip(String verFlip) {
            this.verFlip = verFlip;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SpliceText that = (SpliceText) o;

            // The int comparison runs first, so mismatched types return false before any String is
            // compared.
            if (type != that.type) return false;
            // Strings are compared exactly, so "left" and "Left" differ, as do "1" and "01".
            if (charSpacing != null ? !charSpacing.equals(that.charSpacing) : that.charSpacing != null)
                return false;
            if (font != null ? !font.equals(that.font) : that.font != null) return false;
            if (fontSize != null ? !fontSize.equals(that.fontSize) : that.fontSize != null)
                return false;
            if (frame != null ? !frame.equals(that.frame) : that.frame != null) return false;
            if (horAlign != null ? !horAlign.equals(that.horAlign) : that.horAlign != null)
                return false;
            if (horFlip != null ? !horFlip.equals(that.horFlip) : that.horFlip != null) return false;
            if (lineSpacing != null ? !lineSpacing.equals(that.lineSpacing) : that.lineSpacing != null)
                return false;
            if (rowCount != null ? !rowCount.equals(that.rowCount) : that.rowCount != null)
                return false;
            // This text field is the displayed string, separate from the outer SpliceRecommend.
            if (text != null ? !text.equals(that.text) : that.text != null) return false;
            if (textColor != null ? !textColor.equals(that.textColor) : that.textColor != null)
                return false;
            if (textOri != null ? !textOri.equals(that.textOri) : that.textOri != null) return false;
            if (verAlign != null ? !verAlign.equals(that.verAlign) : that.verAlign != null)
                return false;
            // The last field's result is returned directly, so the method ends here in every case.
            return verFlip != null ? verFlip.equals(that.verFlip) : that.verFlip == null;

        }

        /**
         * The order of fields here differs from equals. That changes only the hash value, not its
         * consistency with equals.
         */
        @Override
        public int hashCode() {
            // Starts from charSpacing, which equals checks only second, after type.
            int result = charSpacing != null ? charSpacing.hashCode() : 0;
            result = 31 * result + (font != null ? font.hashCode() : 0);
            result = 31 * result + (fontSize != null ? fontSize.hashCode() : 0);
            result = 31 * result + (frame != null ? frame.hashCode() : 0);
            result = 31 * result + (horAlign != null ? horAlign.hashCode() : 0);
            result = 31 * result + (horFlip != null ? horFlip.hashCode() : 0);
            result = 31 * result + (lineSpacing != null ? lineSpacing.hashCode() : 0);
            result = 31 * result + (rowCount != null ? rowCount.hashCode() : 0);
            result = 31 * result + (text != null ? text.hashCode() : 0);
            result = 31 * result + (textColor != null ? textColor.hashCode() : 0);
            result = 31 * result + (textOri != null ? textOri.hashCode() : 0);
            result = 31 * result + (verAlign != null ? verAlign.hashCode() : 0);
            result = 31 * result + (verFlip != null ? verFlip.hashCode() : 0);
            // type is added last. For example, with every String null and type 2, the hash is 2,
            // because each null adds 0.
            result = 31 * result + type;
            return result;
        }
    }

    /**
     * Equality and hashing cover all five fields. The two flip flags are Strings and compare as
     * text.
     */
    public static class SpliceFilter {
        /**
         * Compared as exact text, only after both int fields have matched.
         */
        private String filter;
        /**
         * index and type default to 0 and must match exactly for two filters to be equal.
         */
        private int index;
        private String isHorFlip;
        private String isVerFlip;
        private int type;

        public String getFilter() {
            return filter;
        }

        public void setFilter(String filter) {
            this.filter = filter;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getIsHorFlip() {
            return isHorFlip;
        }

        public void setIsHorFlip(String isHorFlip) {
            this.isHorFlip = isHorFlip;
        }

        public String getIsVerFlip() {
            return isVerFlip;
        }

        public void setIsVerFlip(String isVerFlip) {
            this.isVerFlip = isVerFlip;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SpliceFilter that = (SpliceFilter) o;

            // The cheap int fields are compared before the Strings.
            if (type != that.type) return false;
            if (index != that.index) return false;
            if (filter != null ? !filter.equals(that.filter) : that.filter != null) return false;
            if (isHorFlip != null ? !isHorFlip.equals(that.isHorFlip) : that.isHorFlip != null)
                return false;
            // isVerFlip is the final check, and its null-safe result is returned directly.
            return isVerFlip != null ? isVerFlip.equals(that.isVerFlip) : that.isVerFlip == null;

        }

        /**
         * Integer overflow in this sum wraps silently, which hashing permits.
         */
        @Override
        public int hashCode() {
            // The Strings are hashed first and the ints last, the reverse of the order equals
            // uses.
            int result = filter != null ? filter.hashCode() : 0;
            result = 31 * result + (isHorFlip != null ? isHorFlip.hashCode() : 0);
            result = 31 * result + (isVerFlip != null ? isVerFlip.hashCode() : 0);
            result = 31 * result + type;
            // For example, with all Strings null, type 1 and index 2, the hash is 31 * 1 + 2 = 33.
            result = 31 * result + index;
            return result;
        }
    }
}
