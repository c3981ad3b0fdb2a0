/*
 * Entry point for metro templates. init registers the two metro tables with the shared database
 * holder, and registers the "mt" installer and parser with their factories, so it must run before
 * any query. Each read opens the shared database, queries through the PGTable helpers and releases
 * the database in a finally block, pairing every open with one close.
 */
package us.renbenix.resource.metro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import us.renbenix.resource.lib.PGProductResMgr;
import us.renbenix.resource.lib.db.PGProductDbHolder;
import us.renbenix.resource.lib.db.PGTable;
import us.renbenix.resource.lib.db.installer.PGResItemInstallerFactoryConfig;
import us.renbenix.resource.lib.json.PGJsonParserFactoryConfig;
import us.renbenix.resource.metro.db.installer.PGMetroResItemInstaller;
import us.renbenix.resource.metro.json.PGMetroResItemJsonParser;
import us.renbenix.resource.metro.model.PGMetroItem;
import us.renbenix.resource.metro.model.PGMetroResItem;
import us.renbenix.resource.store.PgStoreSdkApi;

public class PGMetroAPI {
    public static final String METRO_TYPE = "mt";

    private static final PGMetroAPI INSTANCE = new PGMetroAPI();
    /**
     * Keyed on guid, so installing the same guid again replaces its row.
     */
    private final PGTable resTable = new PGTable("metro_res_table", "guid", "guid", "pid", "key", "type",
            "subType", "name", "icon", "width", "height", "background", "typeName", "layoutType",
            "photoCount", "groupName");
    /**
     * Item rows point to their template through parent and are keyed on guid.
     */
    private final PGTable itemTable = new PGTable("metro_item_table", "guid", "guid", "parent", "filter",
            "shape", "resType", "dataType", "frame", "font", "fontSize", "rowCount", "text", "textOri",
            "textColor", "lineSpacing", "charSpacing", "horAlign", "verAlign", "horFlip", "verFlip",
            "iconPath", "suspension");
    private Context context;

    public static PGMetroAPI getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Stored as given; the read methods pass it to the database holder, which uses it only on
        // the first open.
        this.context = context;
        PGProductDbHolder.addTable(resTable);
        PGProductDbHolder.addTable(itemTable);
        PGResItemInstallerFactoryConfig.addInstaller(METRO_TYPE, PGMetroResItemInstaller.class);
        PGJsonParserFactoryConfig.addParser(METRO_TYPE, PGMetroResItemJsonParser.class);
    }

    /**
     * Installs the bundled metro templates (assets/metro.zip) unless the type already has a tree.
     */
    public boolean installInnerRes() {
        return PgStoreSdkApi.getInstance().installInnerRes(METRO_TYPE, "metro.zip", "tree.json");
    }

    /**
     * The path of a metro icon file in the metro install folder.
     */
    public String getMetroIcon(String name) {
        return PGProductResMgr.instance().getPdtInstallPath(METRO_TYPE) + name;
    }

    /**
     * The installed metro templates, without their items.
     */
    public List<PGMetroResItem> getAllResItem() {
        SQLiteDatabase db = PGProductDbHolder.instance().getWritableDatabase(context);
        try {
            // No filter and no order: every row, in table order. items stays null because it is
            // not a column.
            return resTable.query(db, null, null, PGMetroResItem.class);
        } finally {
            PGProductDbHolder.instance().close();
        }
    }

    /**
     * The items of the installed template with this guid; the item type is stored as resType.
     */
    public List<PGMetroItem> getItems(String guid) {
        SQLiteDatabase db = PGProductDbHolder.instance().getWritableDatabase(context);
        try {
            ContentValues where = new ContentValues();
            where.put("parent", guid);
            // resType matches no field of PGMetroItem, so this generic query leaves itemType null.
            List<PGMetroItem> items = itemTable.query(db, where, "rowid", PGMetroItem.class);
            // Same filter and the same rowid order as above, so row i of this cursor belongs to
            // items.get(i); for example, two items get rows 0 and 1 copied in turn.
            Cursor types = db.query("metro_item_table", new String[]{"resType"}, PGTable.whereClause(where),
                    new String[]{guid}, null, null, "rowid");
            try {
                for (int i = 0; types.moveToNext(); i++) {
                    items.get(i).itemType = types.getString(0);
                }
            } finally {
                types.close();
            }
            return items;
        } finally {
            PGProductDbHolder.instance().close();
        }
    }
}
