/*
 * Starts loading the splice captions and styles, then opens the splice picker as the first screen.
 */
package us.renbenix.april.module;

import android.os.Bundle;

import us.renbenix.april.appbase.BaseActivity;
import us.renbenix.april.module.preview.view.PosterEditPreviewFragment;
import us.renbenix.april.module.splicing.SpliceDataManager;

/**
 * The splice module: the photo picker, then the prepare screen where the rows are arranged, then
 * the editor of the long image. The captions and styles of the editor load in the background.
 */
public class SpliceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context lets the background load outlive this activity without holding
        // it.
        SpliceDataManager.getInstance().load(getApplicationContext());
        getScreenHost().open(new PosterEditPreviewFragment(), null);
    }
}
