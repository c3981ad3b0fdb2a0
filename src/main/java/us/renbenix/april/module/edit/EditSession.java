/*
 * Per-edit holder that the editor fills and the share step reads. Only the environment is fixed,
 * at construction. Every other field starts null and is set through setters whose names differ
 * from the getters: setTouchTableView feeds getTableView, setEditTableView feeds
 * getTableContainer, and setComposedData feeds getShareBitmap. The five puzzle fields are written
 * together by setPuzzleData, and the artwork among them may be null.
 */
package us.renbenix.april.module.edit;

import android.graphics.Bitmap;
import android.view.View;

import us.renbenix.april.module.common.core.EnvironmentData;
import us.renbenix.april.module.common.core.LocationProvider;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.puzzletogether.PuzzleCloud;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.location.data.PGLocation;

/**
 * An edit's session: the weather and place known when the edit began, and what the editor hands
 * to the share screen (the table, its container, the composed picture and the edit core). A
 * puzzle-together edit adds its photo, the artwork it joins (or null), its place and template.
 */
public class EditSession {
    /**
     * Read once from LocationProvider when the session is built. Later weather or location updates
     * do not change it, so it records conditions as they were when the edit began.
     */
    private final EnvironmentData environment = new EnvironmentData(LocationProvider.getInstance().getWeather(),
            LocationProvider.getInstance().getLocation());
    private JigsawTouchTableView tableView;
    private JigsawEditTableView tableContainer;
    private Bitmap shareBitmap;
    private PGEditCoreAPI editCoreApi;
    private Bitmap originalBitmap;
    private PuzzleCloud.ArtworkInfo artworkInfo;
    private PGLocation location;
    private String city;
    private String templateInfo;

    public EnvironmentData getEnvironment() {
        return environment;
    }

    public JigsawTouchTableView getTableView() {
        return tableView;
    }

    public void setTouchTableView(JigsawTouchTableView tableView) {
        this.tableView = tableView;
    }

    /**
     * Stored as a JigsawEditTableView but handed out only as a View.
     */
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

    /**
     * All five fields are null until this runs, so readers must allow for null on a session that
     * never got puzzle data.
     */
    public void setPuzzleData(Bitmap originalBitmap, PuzzleCloud.ArtworkInfo artworkInfo, PGLocation location,
                              String city, String templateInfo) {
        this.originalBitmap = originalBitmap;
        this.artworkInfo = artworkInfo;
        this.location = location;
        this.city = city;
        this.templateInfo = templateInfo;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public PuzzleCloud.ArtworkInfo getArtworkInfo() {
        return artworkInfo;
    }

    public PGLocation getLocation() {
        return location;
    }

    public String getCity() {
        return city;
    }

    public String getTemplateInfo() {
        return templateInfo;
    }
}
