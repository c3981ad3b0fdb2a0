/*
 * Reads and writes the install records of downloaded or bundled items. Every row it returns is
 * marked installed (2), because only installed items have rows here.
 */
package us.renbenix.resource.store.db.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import us.renbenix.resource.lib.db.PGTable;
import us.renbenix.resource.lib.model.PGProductItem;

/**
 * The installed items: "pid" holds the item's guid, with its type and key.
 */
public class ProductInstallTableCRUD {
    public static final PGTable TABLE = new PGTable("product_install", "pid, type", "pid", "type", "itemKey");

    public ProductInstallTableCRUD(Context context) {
    }

    public long insert(PGProductItem item, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("pid", item.itemGuid);
        values.put("type", item.type);
        values.put("itemKey", item.itemKey);
        return TABLE.insert(db, values);
    }

    public int delete(ContentValues where, SQLiteDatabase db) {
        return TABLE.delete(db, where);
    }

    public List<PGProductItem> query(ContentValues where, SQLiteDatabase db) {
        List<PGProductItem> rows = TABLE.query(db, where, null, PGProductItem.class);
        for (PGProductItem row : rows) {
            // Gson fills pid from the column, and callers read itemGuid, so the value is copied
            // across.
            row.itemGuid = row.pid;
            row.installState = 2;
        }
        return rows;
    }
}
