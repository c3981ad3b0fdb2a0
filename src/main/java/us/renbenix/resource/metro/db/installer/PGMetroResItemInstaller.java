/*
 * Installs a resource record into metro_res_table together with its child items, which
 * PGMetroItemInstaller writes into metro_item_table. The parent insert and the child installs all
 * run before the parent transaction ends. The parent is only marked successful when every child
 * install returns true. Removal either does nothing or clears the whole table.
 */
package us.renbenix.resource.metro.db.installer;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import us.renbenix.resource.lib.db.PGProductDbHolder;
import us.renbenix.resource.lib.db.installer.IPGDataInstaller;
import us.renbenix.resource.metro.model.PGMetroItem;
import us.renbenix.resource.metro.model.PGMetroResItem;

public class PGMetroResItemInstaller implements IPGDataInstaller<PGMetroResItem> {

    private final Context mContext;

    public PGMetroResItemInstaller(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean install(PGMetroResItem data) {
        boolean ret = true;
        if (mContext != null) {
            SQLiteDatabase database = PGProductDbHolder.instance().getWritableDatabase(mContext);
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("guid", data.guid);
                values.put("pid", data.pid);
                values.put("key", data.key);
                values.put("type", data.type);
                values.put("subType", data.subType);
                values.put("name", data.name);
                values.put("icon", data.icon);
                values.put("width", data.width);
                values.put("height", data.height);
                values.put("background", data.background);
                values.put("typeName", data.typeName);
                values.put("layoutType", data.layoutType);
                values.put("photoCount", data.photoCount);
                values.put("groupName", data.groupName);
                // A row that clashes on a unique key is replaced, so reinstalling a resource with
                // the same keys overwrites its old values.
                long result = database.insertWithOnConflict("metro_res_table",
                        null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (result < 0) {
                    ret = false;
                } else {
                    // With null or empty items, only the resource row is written.
                    if (data.items != null) {
                        PGMetroItemInstaller metroItemInstaller = new PGMetroItemInstaller(mContext);
                        for (PGMetroItem metroItem : data.items) {
                            // Writes the resource guid into each item before installing it, which
                            // changes the caller's item objects; this is the link from the item
                            // rows to their resource.
                            metroItem.parent = data.guid;
                            // The first failing item stops the loop, so later items are not
                            // attempted. For example, with three items and a failure on the
                            // second, the third is never installed.
                            if (!metroItemInstaller.install(metroItem)) {
                                ret = false;
                                break;
                            }
                        }
                    }
                    // Leaving the transaction unmarked makes endTransaction roll back the resource
                    // row when any item failed.
                    if (ret) {
                        database.setTransactionSuccessful();
                    }
                }
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
            } finally {
                database.endTransaction();
                PGProductDbHolder.instance().close();
            }
        }
        return ret;
    }

    @Override
    public boolean update(PGMetroResItem data) {
        // Reports success without changing any row.
        return true;
    }

    @Override
    public boolean unInstall(PGMetroResItem data) {
        // Reports success without deleting anything; use unInstallAll to remove rows.
        return true;
    }

    @Override
    public boolean unInstallAll(String filterGuid) {
        boolean ret = true;
        if (mContext != null) {
            SQLiteDatabase database = PGProductDbHolder.instance().getWritableDatabase(mContext);
            try {
                database.beginTransaction();
                // filterGuid is ignored and only metro_res_table is cleared; rows in
                // metro_item_table are left in place.
                database.delete("metro_res_table", null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
            } finally {
                database.endTransaction();
                PGProductDbHolder.instance().close();
            }
        }
        return ret;
    }
}
