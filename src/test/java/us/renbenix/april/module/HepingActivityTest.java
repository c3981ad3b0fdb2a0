/*
 * Covers HepingActivity: how its adapter pairs templates into rows, and the edit session handed to
 * sharing when a joined artwork is edited. It also checks how join and invite links open the
 * editor, a failure toast or the template list. setUp initializes the singletons the activity
 * reads, resets the navigation type and seeds the image cache with a red bitmap under a file URI.
 * Every opened activity is kept and destroyed in tearDown. Uploads and fetches go through
 * PuzzleCloud callbacks, and Servers.idleUntil waits for their answers.
 */
package us.renbenix.april.module;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVOSCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;

import localserver.Servers;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.bitmap.PhotoSnapshot;
import us.renbenix.april.module.common.intent.IntentManager;
import us.renbenix.april.module.edit.EditSession;
import us.renbenix.april.module.edit.view.TemplateEditView;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.preview.view.HepingTemplateFragment;
import us.renbenix.april.module.puzzletogether.PuzzleCloud;
import us.renbenix.april.module.puzzletogether.PuzzleResourcePath;
import us.renbenix.april.module.puzzletogether.template.PuzzleTemplate;
import us.renbenix.april.module.rate.RateManager;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.store.PgStoreSdkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/**
 * The puzzle-together activity: its template rows, the share session of a join, and the join and
 * invite links.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HepingActivityTest {

    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Activities are destroyed after each test, so their screens stop watching the shared caches. */
    private <T extends android.app.Activity> ActivityController<T> keep(ActivityController<T> controller) {
        started.add(controller);
        return controller;
    }
    /**
     * setUp caches redPhoto under this URI; the share test expects that very bitmap object back as
     * the session's original.
     */
    private static final Uri RED = Uri.parse("file:///red.jpg");
    private Application app;
    private Bitmap redPhoto;
    private ViewGroup container;
    /**
     * The override below never calls super, so sharing only records its params here for the test
     * to read.
     */
    private ScreenParams shared;

    public class SharingTemplateView extends TemplateEditView {
        @Override
        public void share(ScreenParams params) {
            shared = params;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(app);
        PGPosterAPI.getInstance().init(app);
        PgStoreSdkApi.getInstance().init(app);
        AVOSCloud.initialize(app, "test", "key");
        RateManager.getInstance().init(app);
        IntentManager.navigationType = IntentManager.NavigationType.Normal;
        redPhoto = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        redPhoto.eraseColor(Color.RED);
        // Cleared, then reseeded, so each test sees only the red snapshot.
        ImageCache.getInstance().clearQuietly();
        ImageCache.getInstance().addData(new PhotoSnapshot(RED, redPhoto));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        IntentManager.navigationType = IntentManager.NavigationType.Normal;
    }

    /**
     * Idles the main looper after setup so posted work runs. container is the content's first
     * child, whose children are the screens, newest last.
     */
    private HepingActivity open(Intent intent) {
        HepingActivity activity = keep(Robolectric.buildActivity(HepingActivity.class, intent).setup()).get();
        ShadowLooper.idleMainLooper();
        container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return activity;
    }

    private View top() {
        // The last child is the screen drawn on top.
        return container.getChildAt(container.getChildCount() - 1);
    }

    private JigsawData editedData() {
        return ((JigsawEditTableView) top().findViewById(R.id.free_edit_table)).getJigsawTouchTableView().getJigsawData();
    }

    /** Uploads a first picture on the template as the sharer does and returns the artwork id. */
    private String upload(String templateId) throws Exception {
        final String[] id = new String[1];
        // Uses redPhoto as both original and merged image. The one-slot array records the id, or
        // "failed", and the wait ends when either arrives.
        PuzzleCloud.uploadArtworkBitmaps("u_org.jpg", redPhoto, "u_merge.jpg", redPhoto, 1, templateId, "u", new AVGeoPoint(), "Paris",
                new PuzzleCloud.UploadCallback() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSaved(String artworkId, String url, String previewUrl) {
                        id[0] = artworkId;
                    }

                    @Override
                    public void onFailure() {
                        id[0] = "failed";
                    }
                });
        Servers.idleUntil(() -> id[0] != null);
        // An upload failure stops the test here rather than in a later, less clear assertion.
        assertNotEquals("failed", id[0]);
        return id[0];
    }

    @Test
    public void anOddRowHidesItsRightTemplate() {
        HepingActivity activity = open(new Intent(app, HepingActivity.class));
        PuzzleTemplate p1 = PuzzleResourcePath.getInstance().getTemplates().get(0);
        HepingTemplateFragment.TemplateAdapter adapter = new HepingTemplateFragment.TemplateAdapter(activity);
        // Three templates give two rows of two, the second row holding only a left template.
        adapter.setItems(Arrays.asList(p1, p1, p1));
        HepingTemplateFragment.TemplateViewHolder holder = adapter.createHolder(container, 0);
        // Row 0 shows its right half. Rebinding the same holder to row 1 must hide it, so a reused
        // holder does not keep an old right template.
        adapter.bindHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.rightUse.getVisibility());
        adapter.bindHolder(holder, 1);
        // The count is rows, not templates: ceil(3 / 2) = 2.
        assertEquals(2, adapter.getItemCount());
        assertEquals(View.INVISIBLE, holder.rightUse.getVisibility());
        assertEquals(View.INVISIBLE, holder.rightImage.getVisibility());
    }

    @Test
    public void theShareSessionCarriesThePuzzleData() throws Exception {
        final String artworkId = upload("p1");
        // Fetches the uploaded artwork so the editor gets the same ArtworkInfo object the session
        // is later compared to by identity.
        final PuzzleCloud.ArtworkInfo[] info = new PuzzleCloud.ArtworkInfo[1];
        PuzzleCloud.fetchArtwork(artworkId, new PuzzleCloud.ArtworkCallback() {
            @Override
            public void onSuccess(PuzzleCloud.ArtworkInfo artworkInfo) {
                info[0] = artworkInfo;
            }

            @Override
            public void onFailure() {
            }
        });
        Servers.idleUntil(() -> info[0] != null);
        HepingActivity activity = open(new Intent(app, HepingActivity.class));
        ScreenParams params = new ScreenParams();
        params.put("puzzle_together_bean", PuzzleResourcePath.getInstance().getTemplates().get(0));
        params.put("puzzle_together_artwork", info[0]);
        // Opens the editor with the template and artwork under the keys it reads; the subclass
        // records what sharing passes on.
        activity.getScreenHost().open(new SharingTemplateView(), params);
        ShadowLooper.idleMainLooper();
        ((Toolbar) top().findViewById(R.id.edit_toolbar)).getMenu().performIdentifierAction(R.id.edit_share, 0);

        // The share params carry an EditSession with template info p1, the fetched info itself and
        // the red bitmap as the original.
        EditSession session = (EditSession) shared.get("key_edit_to_share");
        assertEquals("p1", session.getTemplateInfo());
        assertSame(info[0], session.getArtworkInfo());
        assertSame(redPhoto, session.getOriginalBitmap());
    }

    @Test
    public void linksJoinTheirArtworkOrShowTheList() throws Exception {
        String artworkId = upload("p1");
        // Set by hand, as the launcher does for a join link.
        IntentManager.navigationType = IntentManager.NavigationType.WebHepingJoin;
        open(new Intent(app, HepingActivity.class).putExtra("artworkkey", artworkId).putExtra("templateid", "p2"));
        // The join opens the editor; clicking the indicator's second entry must leave the edited
        // collage named p2.
        Servers.idleUntil(() -> top().findViewById(R.id.poster_indicator) != null);
        ((ViewGroup) top().findViewById(R.id.poster_indicator)).getChildAt(1).performClick();
        assertEquals("p2", editedData().getName());

        // An unknown artwork id ends in the failure toast with no editor pushed on top, leaving
        // one screen.
        open(new Intent(app, HepingActivity.class).putExtra("artworkkey", "missing"));
        Servers.idleUntil(() -> app.getString(R.string.heping_join_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, container.getChildCount());

        // Invite mode without an artwork shows only the template list screen.
        IntentManager.navigationType = IntentManager.NavigationType.WebHepingInvite;
        open(new Intent(app, HepingActivity.class));
        assertEquals(1, container.getChildCount());
        assertNotNull(top().findViewById(R.id.heping_template_recycler_view));
    }
}
