/*
 * Maps rows of the xUtils table template, one field per column, read through getters only. Width
 * and height arrive as strings, so callers must parse them before using them as numbers.
 * layoutType and relativeTemplateName are also kept as raw text.
 */
package us.renbenix.april.module.layout.data;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A layout template row of pg_layout.db; width and height are stored as text in template units.
 */
@Table(name = "template")
public class TemplateEntity {
    @Column(name = "id")
    private int id;
    @Column(name = "name")
    private String name;
    @Column(name = "width")
    private String width;
    @Column(name = "height")
    private String height;
    @Column(name = "relativeTemplateName")
    private String relativeTemplateName;
    @Column(name = "layoutType")
    private String layoutType;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getRelativeTemplateName() {
        return relativeTemplateName;
    }

    public String getLayoutType() {
        return layoutType;
    }
}
