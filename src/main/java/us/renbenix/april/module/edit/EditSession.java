package us.renbenix.april.module.edit;

import android.graphics.Bitmap;
import android.view.View;

import us.renbenix.april.module.common.core.EnvironmentData;
import us.renbenix.april.module.common.core.LocationProvider;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;

/**
 * An edit's session: the weather and place known when the edit began, and what the editor hands
 * to the share screen (the table, its container, the composed picture and the edit core).
 */
public class EditSession {
    private final EnvironmentData environment = new EnvironmentData(LocationProvider.getInstance().getWeather(),
            LocationProvider.getInstance().getLocation());
    private JigsawTouchTableView tableView;
    private JigsawEditTableView tableContainer;
    private Bitmap shareBitmap;
    private PGEditCoreAPI editCoreApi;

    public EnvironmentData getEnvironment() {
        return environment;
    }

    public JigsawTouchTableView getTableView() {
        return tableView;
    }

    public void setTouchTableView(JigsawTouchTableView tableView) {
        this.tableView = tableView;
    }

    public View getTableContainer() {
        return tableContainer;
    }

    public void setEditTableView(JigsawEditTableView tableContainer) {
        this.tableContainer = tableContainer;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public void setComposedData(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public PGEditCoreAPI getEditCoreApi() {
        return editCoreApi;
    }

    public void setEditCoreApi(PGEditCoreAPI editCoreApi) {
        this.editCoreApi = editCoreApi;
    }
}
