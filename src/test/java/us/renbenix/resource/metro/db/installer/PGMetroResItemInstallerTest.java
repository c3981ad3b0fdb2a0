/*
 * Installs a metro template with two child items through `PGMetroResItemInstaller`, then checks
 * the rows it wrote with raw SQL on the shared product database, and finally uninstalls
 * everything. The store SDK and the metro API are both initialized with the application before the
 * installer runs.
 */
package us.renbenix.resource.metro.db.installer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import us.renbenix.resource.lib.db.PGProductDbHolder;
import us.renbenix.resource.metro.PGMetroAPI;
import us.renbenix.resource.metro.model.PGMetroItem;
import us.renbenix.resource.metro.model.PGMetroResItem;
import us.renbenix.resource.store.PgStoreSdkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PGMetroResItemInstallerTest {

    /**
     * Every item gets the same `iconPath` "weather", which is why the resType/iconPath query
     * expects "weather" on both rows.
     */
    private static PGMetroItem item(String guid, String type) {
        PGMetroItem item = new PGMetroItem();
        item.guid = guid;
        item.itemType = type;
        item.iconPath = "weather";
        return item;
    }

    /**
     * Joins the first two columns of each row as "a/b" into a list string, for example
     * "[m1/metro_1, m2/metro_1]". An empty table gives "[]".
     */
    private static String rows(Context context, String sql) {
        SQLiteDatabase db = PGProductDbHolder.instance().getWritableDatabase(context);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            ArrayList<String> rows = new ArrayList<>();
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + "/" + cursor.getString(1));
            }
            return rows.toString();
        } finally {
            // The holder's database is closed after every query, so each call to this helper opens
            // it again.
            PGProductDbHolder.instance().close();
        }
    }

    @Test
    public void installsATemplateWithItsItemsAndLooksUpItsIcons() {
        Context context = RuntimeEnvironment.getApplication();
        PgStoreSdkApi.getInstance().init(context);
        PGMetroAPI.getInstance().init(context);
        PGMetroResItem template = new PGMetroResItem();
        template.guid = "metro_1";
        template.background = "FFFFFF";
        template.items = Arrays.asList(item("m1", "text"), item("m2", "icon"));

        assertTrue(new PGMetroResItemInstaller(context).install(template));

        assertEquals("[metro_1/FFFFFF]", rows(context, "SELECT guid, background FROM metro_res_table"));
        // Each item row points back to its template through `parent` ("metro_1"). The `ORDER BY
        // guid` clause makes the order m1, m2 regardless of insert order.
        assertEquals("[m1/metro_1, m2/metro_1]", rows(context, "SELECT guid, parent FROM metro_item_table ORDER BY guid"));
        assertEquals("[text/weather, icon/weather]", rows(context, "SELECT resType, iconPath FROM metro_item_table ORDER BY guid"));
        // The icon name "weather_clear-day.png" resolves to a file under the pdt/mt directory.
        // Only the path suffix is checked, because the prefix depends on the application's storage
        // location.
        assertTrue(PGMetroAPI.getInstance().getMetroIcon("weather_clear-day.png").endsWith("/pdt/mt/weather_clear-day.png"));

        // `unInstallAll(null)` must return true and leave `metro_res_table` empty.
        assertTrue(new PGMetroResItemInstaller(context).unInstallAll(null));
        assertEquals("[]", rows(context, "SELECT guid, pid FROM metro_res_table"));
    }
}
