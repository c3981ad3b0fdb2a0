/*
 * Writes single overlay-item records into metro_item_table, each inside its own transaction on the
 * shared product database. A record is committed only when the insert yields a row id. The holder
 * is closed after every call, so each call opens the database again. Of the four interface
 * methods, only install and unInstallAll touch the database.
 */
package us.renbenix.resource.metro.db.installer;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import us.renbenix.resource.lib.db.PGProductDbHolder;
import us.renbenix.resource.lib.db.installer.IPGDataInstaller;
import us.renbenix.resource.metro.model.PGMetroItem;

public class PGMetroItemInstaller implements IPGDataInstaller<PGMetroItem> {

    /**
     * With a null context, every method returns true without writing anything.
     */
    private final Context mContext;

    public PGMetroItemInstaller(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean install(PGMetroItem data) {
        boolean ret = true;
        if (mContext != null) {
            // The holder is reopened for each call because the finally block below closes it.
            SQLiteDatabase database = PGProductDbHolder.instance().getWritableDatabase(mContext);
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("guid", data.guid);
                values.put("parent", data.parent);
                values.put("filter", data.filter);
                values.put("shape", data.shape);
                values.put("resType", data.itemType);
                values.put("dataType", data.dataType);
                values.put("frame", data.frame);
                values.put("font", data.font);
                values.put("fontSize", data.fontSize);
                values.put("rowCount", data.rowCount);
                values.put("text", data.text);
                values.put("textOri", data.textOri);
                values.put("textColor", data.textColor);
                values.put("lineSpacing", data.lineSpacing);
                values.put("charSpacing", data.charSpacing);
                values.put("horAlign", data.horAlign);
                values.put("verAlign", data.verAlign);
                values.put("horFlip", data.horFlip);
                values.put("verFlip", data.verFlip);
                values.put("iconPath", data.iconPath);
                values.put("suspension", data.suspension);
                // CONFLICT_REPLACE turns a clash on a unique or primary key into a replacement of
                // the old row, so installing the same item again overwrites it rather than
                // failing.
                long result = database.insertWithOnConflict("metro_item_table",
                                     null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // insertWithOnConflict returns -1 on failure; the transaction then ends without
                // being marked successful and is rolled back.
                if (result < 0) {
                    ret = false;
                } else {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // A null data argument lands here through a NullPointerException and yields false.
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
    public boolean update(PGMetroItem data) {
        // Reports success without changing any row.
        return true;
    }

    @Override
    public boolean unInstall(PGMetroItem data) {
        // Reports success without deleting anything; use unInstallAll to remove rows.
        return true;
    }

    @Override
    public boolean unInstallAll(String filterGuid) {
        // filterGuid is not used, so every row of metro_item_table is deleted whatever value is
        // passed.
        boolean ret = true;
        if (mContext != null) {
            SQLiteDatabase database = PGProductDbHolder.instance().getWritableDatabase(mContext);
            try {
                database.beginTransaction();
                database.delete("metro_item_table", null, null);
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
