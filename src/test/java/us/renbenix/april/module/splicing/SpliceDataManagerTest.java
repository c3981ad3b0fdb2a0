/*
 * Copies the bundled spliceWater.db asset into the app's database path, optionally drops some
 * tables, then nulls the SpliceDataManager singleton's lists by reflection and waits for load to
 * fill them. The tests check the recommends and the two-level water tree. They also check that
 * missing font and item tables read as empty arrays rather than failing.
 */
package us.renbenix.april.module.splicing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.xutils.db.annotation.Table;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.splicing.data.SpliceRecommend;
import us.renbenix.april.module.splicing.data.Water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SpliceDataManagerTest {

    /** Loads from the bundled database, less the given tables, into a manager with nothing loaded. */
    private SpliceDataManager load(String... dropped) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(context);
        File db = context.getDatabasePath("spliceWater.db");
        db.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("db/spliceWater.db")) {
            // REPLACE_EXISTING restores a full copy each time, so tables dropped by one test are
            // back for the next.
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            for (String table : dropped) {
                // Quoted, so each name given by the test is used literally.
                database.execSQL("DROP TABLE \"" + table + "\"");
            }
        }

        SpliceDataManager manager = SpliceDataManager.getInstance();
        // Nulling both lists makes the wait below depend on this load, not on lists set earlier;
        // the strings must match SpliceDataManager's field names.
        for (String field : new String[]{"recommends", "waters"}) {
            Field loaded = SpliceDataManager.class.getDeclaredField(field);
            loaded.setAccessible(true);
            loaded.set(manager, null);
        }
        manager.load(context);
        // load fills the lists in the background: this polls every 20 ms, for up to five seconds,
        // until both lists exist and the last water's first data has items. On timeout the loop
        // just ends, and the assertions report the failure.
        long end = System.currentTimeMillis() + 5000;
        while ((manager.getWaters() == null || manager.getRecommends() == null || manager.getWaters().isEmpty()
                || manager.getWaters().get(manager.getWaters().size() - 1).getData() == null
                || manager.getWaters().get(manager.getWaters().size() - 1).getData()[0].getItems() == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return manager;
    }

    @Test
    public void loadsRecommendsAndTheWaterTree() throws Exception {
        SpliceDataManager manager = load();

        SpliceRecommend[] recommends = manager.getRecommends();
        assertEquals(6, recommends.length);
        assertEquals("Sunny day", recommends[0].getText().getText());

        List<Water> waters = manager.getWaters();
        assertEquals(2, waters.size());
        Water water = waters.get(0);
        assertEquals("water_date", water.getKey());
        assertEquals("font_001", water.getFonts()[0].getGuid());
        Water.Data data = water.getData()[0];
        assertEquals("0.3", data.getHeight());
        Water.Item[] items = data.getItems();
        assertEquals(2, items.length);
        assertEquals("textModify", items[0].getItemType());
        assertEquals("date", items[0].getDataType());
        assertNotNull(waters.get(1).getData()[0].getItems()[0].getText());
    }

    @Test
    public void aMissingTableReadsAsEmpty() throws Exception {
        // The names come from each entity's @Table annotation, so the test follows the mapping the
        // library uses.
        SpliceDataManager manager = load(Water.Font.class.getAnnotation(Table.class).name(),
                Water.Item.class.getAnnotation(Table.class).name());
        List<Water> waters = manager.getWaters();
        assertEquals(2, waters.size());
        // With both tables gone, the water rows still load and their fonts and items are
        // zero-length arrays.
        assertEquals(0, waters.get(1).getFonts().length);
        assertEquals(0, waters.get(1).getData()[0].getItems().length);
    }
}
