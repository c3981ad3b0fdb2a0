package us.renbenix.resource.metro;

import android.content.Context;

import us.renbenix.resource.lib.PGProductResMgr;
import us.renbenix.resource.lib.db.PGProductDbHolder;
import us.renbenix.resource.lib.db.PGTable;

public class PGMetroAPI {
    public static final String METRO_TYPE = "mt";

    private static final PGMetroAPI INSTANCE = new PGMetroAPI();

    public static PGMetroAPI getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        PGProductDbHolder.addTable(new PGTable("metro_res_table", "guid", "guid", "pid", "key", "type",
                "subType", "name", "icon", "width", "height", "background", "typeName", "layoutType",
                "photoCount", "groupName"));
        PGProductDbHolder.addTable(new PGTable("metro_item_table", "guid", "guid", "parent", "filter",
                "shape", "resType", "dataType", "frame", "font", "fontSize", "rowCount", "text", "textOri",
                "textColor", "lineSpacing", "charSpacing", "horAlign", "verAlign", "horFlip", "verFlip",
                "iconPath", "suspension"));
    }

    /**
     * The path of a metro icon file in the metro install folder.
     */
    public String getMetroIcon(String name) {
        return PGProductResMgr.instance().getPdtInstallPath(METRO_TYPE) + name;
    }
}
