/*
 * Loader for posters: rebuilds each poster with its pages, each page's items, and its fonts and
 * effects. One shared database open serves the whole tree and is closed in finally. Child rows are
 * found by resGuid, items also by dataGuid, and all are ordered by their numeric idx.
 */
package us.renbenix.resource.poster.db.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import us.renbenix.resource.lib.db.PGProductDbHolder;
import us.renbenix.resource.lib.db.PGTable;
import us.renbenix.resource.lib.db.loader.IPGResItemLoader;
import us.renbenix.resource.poster.db.table.PGPosterDataTable;
import us.renbenix.resource.poster.db.table.PGPosterEffectTable;
import us.renbenix.resource.poster.db.table.PGPosterFontTable;
import us.renbenix.resource.poster.db.table.PGPosterItemTable;
import us.renbenix.resource.poster.db.table.PGPosterResItemTable;
import us.renbenix.resource.poster.model.PGPosterData;
import us.renbenix.resource.poster.model.PGPosterEffect;
import us.renbenix.resource.poster.model.PGPosterFont;
import us.renbenix.resource.poster.model.PGPosterItem;
import us.renbenix.resource.poster.model.PGPosterResItem;

public class PGPosterResItemLoader implements IPGResItemLoader<PGPosterResItem> {
    /**
     * idx is text, so a plain sort would put "10" before "2"; the cast sorts by number.
     */
    private static final String ORDER = "CAST(idx AS INTEGER)";

    private final Context mContext;

    public PGPosterResItemLoader(Context context) {
        this.mContext = context;
    }

    @Override
    public PGPosterResItem load(ContentValues where) {
        ContentValues key = new ContentValues();
        // The caller's resGuid becomes the guid key of the res table, and other keys in where are
        // ignored; no match gives null.
        key.put("guid", where.getAsString("resGuid"));
        List<PGPosterResItem> items = query(key);
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public List<PGPosterResItem> loadAll() {
        // A null filter loads every poster.
        return query(null);
    }

    private List<PGPosterResItem> query(ContentValues where) {
        SQLiteDatabase db = PGProductDbHolder.instance().getWritableDatabase(mContext);
        try {
            // Only guid and pid come from the res table; the lists are filled below.
            List<PGPosterResItem> items = new PGPosterResItemTable().query(db, where, null, PGPosterResItem.class);
            for (PGPosterResItem item : items) {
                ContentValues owner = new ContentValues();
                owner.put("resGuid", item.guid);
                item.datas = new PGPosterDataTable().query(db, owner, ORDER, PGPosterData.class);
                PGTable itemTable = new PGPosterItemTable();
                for (PGPosterData data : item.datas) {
                    // A copy, so the owner filter stays unchanged for the later font and effect
                    // queries.
                    ContentValues page = new ContentValues(owner);
                    page.put("dataGuid", data.guid);
                    data.items = itemTable.query(db, page, ORDER, PGPosterItem.class);
                }
                item.fonts = new PGPosterFontTable().query(db, owner, ORDER, PGPosterFont.class);
                item.effects = new PGPosterEffectTable().query(db, owner, ORDER, PGPosterEffect.class);
            }
            return items;
        } finally {
            PGProductDbHolder.instance().close();
        }
    }
}
