/*
 * Initializes the share manager from the share.json asset and shares one empty cache file twice.
 * The first share goes to a listed target and must start a direct `ACTION_SEND` for that target's
 * package. The second goes to the target at index 6 and must wrap a package-less `ACTION_SEND` in
 * a chooser. Started intents are read back from the shadow application in launch order.
 */
package us.renbenix.share.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import us.renbenix.edit.sdk.core.utils.AssetsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PGShareManagerTest {

    @Test
    public void sharesTheImageToTheListedTargetsAppOrTheChooser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PGShareManager manager = PGShareManager.getInstance();
        manager.init(app, AssetsUtils.getAssetsFileContent(app, "share.json"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File image = new File(app.getCacheDir(), "site.jpg");
        // The shared file only needs to exist, so an empty file is enough.
        image.createNewFile();

        // Targets are indexed by their position in share.json. Index 2 is the one whose package is
        // com.sina.weibo.
        PGShareManager.ShareTarget weibo = manager.getTargets().get(2);
        assertTrue(manager.share(activity, weibo, image.getPath(), "https://heping.example/a"));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals("image/jpeg", sent.getType());
        assertEquals("https://heping.example/a", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the file provider, not a file path. That is why the
        // intent must carry the read-grant flag checked below, so the receiving app can open it.
        assertEquals("us.renbenix.april.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/site.jpg"));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        PGShareManager.ShareTarget more = manager.getTargets().get(6);
        // Passing null text must leave `EXTRA_TEXT` off the inner intent entirely. It is not set
        // to null.
        assertTrue(manager.share(activity, more, image.getPath(), null));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        // The inner intent has no package, so the chooser lists every app that can receive the
        // image.
        assertEquals(null, inner.getPackage());
        assertFalse(inner.hasExtra(Intent.EXTRA_TEXT));
    }
}
