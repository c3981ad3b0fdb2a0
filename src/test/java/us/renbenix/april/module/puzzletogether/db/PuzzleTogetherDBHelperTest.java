/*
 * Saves two puzzle activity rows through the helper singleton and reads them back. The check is
 * that load() returns the rows in the order they were saved, with object id, photo URL and path
 * intact.
 */
package us.renbenix.april.module.puzzletogether.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTogetherDBHelperTest {
    @Test
    public void savedRowsLoadInOrder() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // The table must start empty for the row counts below to hold.
        assertEquals(0, PuzzleTogetherDBHelper.getInstance().load().size());
        PuzzleTogetherDBHelper.getInstance().save(bean("a1", "file:///a_merge.jpg", "/cache/a.jpg"));
        PuzzleTogetherDBHelper.getInstance().save(bean("b2", "file:///b_merge.jpg", "/cache/b.jpg"));

        List<PuzzleTogetherActivityBean> rows = PuzzleTogetherDBHelper.getInstance().load();
        assertEquals(2, rows.size());
        assertEquals("a1", rows.get(0).getObjectId());
        assertEquals("file:///a_merge.jpg", rows.get(0).getPuzzlePhotoUrl());
        assertEquals("/cache/a.jpg", rows.get(0).getPath());
        assertEquals("b2", rows.get(1).getObjectId());
    }

    /**
     * Only the three fields checked after loading are set; the rest stay at their defaults.
     */
    private static PuzzleTogetherActivityBean bean(String objectId, String url, String path) {
        PuzzleTogetherActivityBean bean = new PuzzleTogetherActivityBean();
        bean.setObjectId(objectId);
        bean.setPuzzlePhotoUrl(url);
        bean.setPath(path);
        return bean;
    }
}
