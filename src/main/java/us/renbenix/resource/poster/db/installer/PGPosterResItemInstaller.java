/*
 * Installer for posters: maps a poster tree onto five tables. The res row is keyed by guid, and
 * child rows are tagged with resGuid and a position idx. install and update delete every row of
 * the guid and then write the tree; unInstall deletes by guid, and unInstallAll empties the
 * tables. Each method opens the shared database and closes it in finally.
 */
package us.renbenix.resource.poster.db.installer;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import us.renbenix.resource.lib.db.PGProductDbHolder;
import us.renbenix.resource.lib.db.PGTable;
import us.renbenix.resource.lib.db.installer.IPGDataInstaller;
import us.renbenix.resource.poster.db.table.PGPosterDataTable;
import us.renbenix.resource.poster.db.table.PGPosterEffectTable;
import us.renbenix.resource.poster.db.table.PGPosterFontTable;
import us.renbenix.resource.poster.db.table.PGPosterItemTable;
import us.renbenix.resource.poster.db.table.PGPosterResItemTable;
import us.renbenix.resource.poster.model.PGPosterData;
import us.renbenix.resource.poster.model.PGPosterResItem;

/**
 * Writes a poster with its pages, page items, fonts and filters in one transaction, replacing
 * the rows of an earlier install of the same guid.
 */
public class PGPosterResItemInstaller implements IPGDataInstaller<PGPosterResItem> {

    private final Context mContext;
    private final PGTable resTable = new PGPosterResItemTable();
    private final PGTable dataTable = new PGPosterDataTable();
    private final PGTable itemTable = new PGPosterItemTable();
    private final PGTable fontTable = new PGPosterFontTable();
    private final PGTable effectTable = new PGPosterEffectTable();

    public PGPosterResItemInstaller(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean install(PGPosterResItem data) {
        SQLiteDatabase db = PGProductDbHolder.instance().getWritableDatabase(mContext);
        try {
            // Deleting first matters because the child tables have no key, so a reinstall would
            // otherwise add duplicate rows. Inside the transaction, a failed install rolls the
            // deletion back too.
            db.beginTransaction();
            delete(db, data.guid);
            resTable.insert(db, data, null);
            if (data.datas != null) {
                for (int i = 0; i < data.datas.size(); i++) {
                    PGPosterData page = data.datas.get(i);
                    dataTable.insert(db, page, row(data.guid, i));
                    if (page.items != null) {
                        for (int j = 0; j < page.items.size(); j++) {
                            // An item's idx is its position within its page, so indexes restart at
                            // 0 for each page, and dataGuid ties the item to its page; the third
                            // item of any page gets idx "2".
                            ContentValues extra = row(data.guid, j);
                            extra.put("dataGuid", page.guid);
                            itemTable.insert(db, page.items.get(j), extra);
                        }
                    }
                }
            }
            insertAll(db, fontTable, data.guid, data.fonts);
            insertAll(db, effectTable, data.guid, data.effects);
            // Reached only when every write succeeded. Any exception skips it, so endTransaction
            // rolls every change back and false is returned.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Ends the transaction before releasing the database, since close may shut it down
            // when this is the last user.
            db.endTransaction();
            PGProductDbHolder.instance().close();
        }
    }

    @Override
    public boolean update(PGPosterResItem data) {
        return install(data);
    }

    @Override
    public boolean unInstall(PGPosterResItem data) {
        SQLiteDatabase db = PGProductDbHolder.instance().getWritableDatabase(mContext);
        try {
            // Runs without a transaction, so a failing delete throws instead of returning false.
            delete(db, data.guid);
            return true;
        } finally {
            PGProductDbHolder.instance().close();
        }
    }

    @Override
    public boolean unInstallAll(String filterGuid) {
        SQLiteDatabase db = PGProductDbHolder.instance().getWritableDatabase(mContext);
        try {
            for (PGTable table : new PGTable[]{resTable, dataTable, itemTable, fontTable, effectTable}) {
                // A null filter matches every row.
                table.delete(db, null);
            }
            return true;
        } finally {
            PGProductDbHolder.instance().close();
        }
    }

    /**
     * The res table is keyed by guid, while the child tables are matched by resGuid.
     */
    private void delete(SQLiteDatabase db, String guid) {
        ContentValues where = new ContentValues();
        where.put("guid", guid);
        resTable.delete(db, where);
        where = new ContentValues();
        where.put("resGuid", guid);
        for (PGTable table : new PGTable[]{dataTable, itemTable, fontTable, effectTable}) {
            table.delete(db, where);
        }
    }

    private void insertAll(SQLiteDatabase db, PGTable table, String guid, List<?> rows) {
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                table.insert(db, rows.get(i), row(guid, i));
            }
        }
    }

    /**
     * idx is stored as text, e.g. 10 as "10", so readers must cast it to sort by number.
     */
    private static ContentValues row(String guid, int index) {
        ContentValues values = new ContentValues();
        values.put("resGuid", guid);
        values.put("idx", String.valueOf(index));
        return values;
    }
}
