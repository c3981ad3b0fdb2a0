/*
 * A cell that carries one icon path and otherwise behaves as a plain JigsawItemData.
 */
package us.renbenix.april.module.jigsaw.data.item;

import java.util.Objects;

import us.renbenix.april.module.jigsaw.data.JigsawData;

/**
 * A fixed icon cell; the icon is a file path.
 */
public class IconItemData extends JigsawData.JigsawItemData {
    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public IconItemData clone() {
        return (IconItemData) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has checked that o is the same class, so the cast cannot fail; hashCode
        // leaves out the icon, which keeps it consistent with equals.
        return super.equals(o) && Objects.equals(icon, ((IconItemData) o).icon);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
