/*
 * Maps rows of the xUtils table item to a read-only object; the library fills the fields through
 * their column names, and there are no setters.
 */
package us.renbenix.april.module.layout.data;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A cell of a layout template: its rect "x,y,w,h" in template units and, for free layouts, its
 * shape.
 */
@Table(name = "item")
public class ItemEntity {
    @Column(name = "rect")
    private String rect;
    @Column(name = "shapeName")
    private String shapeName;

    public String getRect() {
        return rect;
    }

    public String getShapeName() {
        return shapeName;
    }
}
