/*
 * Lets callers reach the JigsawTouchTableView that an implementing type exposes.
 */
package us.renbenix.april.module.jigsaw.tableview;

public interface TouchTableHost {

    JigsawTouchTableView getTouchTableView();
}
