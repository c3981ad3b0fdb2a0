/*
 * Checks where SharePathHelper puts exports: inside an April folder under public Pictures, under a
 * new name once the first file exists, and in a request subfolder for requests.
 */
package us.renbenix.april.module.share.util;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class SharePathHelperTest {

    @Test
    public void givesANewFileInTheAprilFolderAndRequestsTheirOwnFolder() throws Exception {
        File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "April");

        File first = new File(SharePathHelper.getSharePath());
        assertEquals(root, first.getParentFile());
        // Creating the file takes its name, so the next call must return another path.
        first.createNewFile();
        File second = new File(SharePathHelper.getSharePath());
        assertNotEquals(first, second);
        assertEquals(root, second.getParentFile());

        assertEquals(new File(root, "request"), new File(SharePathHelper.getRequestSharePath()).getParentFile());
    }
}
