/*
 * Opens the puzzle-together flow. It loads the resource paths, puts up the template list, and when
 * the static navigation type marks a join link, it starts the join with the two intent extras.
 */
package us.renbenix.april.module;

import android.os.Bundle;

import us.renbenix.april.appbase.BaseActivity;
import us.renbenix.april.module.common.intent.IntentManager;
import us.renbenix.april.module.preview.view.HepingTemplateFragment;
import us.renbenix.april.module.preview.view.PuzzleJoinFragment;
import us.renbenix.april.module.puzzletogether.PuzzleResourcePath;

/**
 * The puzzle-together module: the template list. Opened by a join link
 * (IntentManager.navigationType WebHepingJoin), it joins the artwork of the extra "artworkkey" on
 * the template of the extra "templateid".
 */
public class HepingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any screen is opened, so the screens opened below come after it.
        PuzzleResourcePath.getInstance().load();
        getScreenHost().open(new HepingTemplateFragment(), null);
        // navigationType is static and set elsewhere. The template list is already open at this
        // point, so whatever the join opens comes after it, and a missing extra arrives as null.
        if (IntentManager.navigationType == IntentManager.NavigationType.WebHepingJoin) {
            PuzzleJoinFragment.join(getScreenHost(), getIntent().getStringExtra("artworkkey"),
                    getIntent().getStringExtra("templateid"));
        }
    }
}
