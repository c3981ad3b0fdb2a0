/*
 * A menu tells the host it is available exactly when isActive says so, and subclasses supply
 * showing, hiding and the title. syncJigsawData copies the colour and texture settings of the
 * background that the table shows into another data object.
 */
package us.renbenix.april.module.jigsaw.menu;

import us.renbenix.april.module.jigsaw.JigsawMenu;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;

/**
 * A menu that edits the table's data.
 */
public abstract class BaseMenu implements JigsawMenu {

    public abstract void show();

    public abstract void hide();

    public abstract boolean isActive();

    public abstract int getTitleRes();

    @Override
    public boolean isAvailable() {
        return isActive();
    }

    /**
     * Copies the background the table shows into data.
     */
    protected void syncJigsawData(JigsawData data, JigsawEditTableView tableView) {
        JigsawData shown = tableView.getJigsawTouchTableView().getJigsawData();
        // Nothing is copied when the table shows no data or already shows this very object.
        if (shown != null && shown != data) {
            data.setBgColor(shown.getBgColor());
            data.setBgTexture(shown.getBgTexture());
            data.setBgTextureOpacity(shown.getBgTextureOpacity());
            data.setBgTextureScale(shown.getBgTextureScale());
        }
    }
}
