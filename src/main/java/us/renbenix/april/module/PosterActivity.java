/*
 * Opens the poster catalogue once the bundled posters are installed and a refresh of the resource
 * tree has started. When the intent carries a recommended group, it is passed to the first screen.
 */
package us.renbenix.april.module;

import android.os.Bundle;

import us.renbenix.april.appbase.BaseActivity;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.poster.view.PosterPreviewFragment;
import us.renbenix.resource.poster.PGPosterAPI;

/**
 * The poster module: the catalogue of posters, then the photo picker and the editor above it.
 * The bundled posters are installed before the catalogue reads them, and a newer tree is pulled
 * from the store. The int "process_key" is the recommended group to show first.
 */
public class PosterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the pull starts and before the catalogue opens, so the first screen can
        // read the bundled posters.
        PGPosterAPI.getInstance().installInnerRes();
        PGPosterAPI.getInstance().startPullResourceTree();

        ScreenParams params = null;
        // Params stay null when the extra is absent, so the 0 default below is never sent as a
        // group.
        if (getIntent().hasExtra("process_key")) {
            params = new ScreenParams();
            params.put("key_home_to_recommend", getIntent().getIntExtra("process_key", 0));
        }
        getScreenHost().open(new PosterPreviewFragment(), params);
    }
}
