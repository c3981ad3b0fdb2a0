/*
 * A splice variant of the poster preview screen. It allows up to 9 pictures, shows the splash
 * overlay only for splice requests instead of poster requests, and sends both the next action and
 * the editor replacement to JigsawSplicePrepareFragment with no parameters.
 */
package us.renbenix.april.module.preview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.renbenix.april.module.R;
import us.renbenix.april.module.common.intent.IntentManager;
import us.renbenix.april.module.edit.view.JigsawSplicePrepareFragment;

public class PosterEditPreviewFragment extends PosterPreviewFragment {

    @Override
    public int maxCountForPoster() {
        return 9;
    }

    @Override
    protected void addSplashTransition(View contentView, ViewGroup rootView) {
        boolean isSpliceRequest = IntentManager.getInstance().isSpliceRequest();
        if (!isSpliceRequest) {
            return;
        }
        contentView.setAlpha(0f);
        View splashTransition;
        if (!IntentManager.getInstance().isInitialized()) {
            splashTransition = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_spalsh_transition, null);
        } else {
            splashTransition = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_splash_transition_progress, null);
        }
        rootView.addView(splashTransition);
        splashView = splashTransition;
    }

    @Override
    public void replaceWithEditor() {
        JigsawSplicePrepareFragment jigsawSplicePrepareFragment = new JigsawSplicePrepareFragment();
        getHost().replace(jigsawSplicePrepareFragment, null);
    }

    @Override
    public void openEditPage() {
        // Returns without opening anything unless isTop reports this screen as topmost.
        if (!isTop())
            return;
        JigsawSplicePrepareFragment jigsawSplicePrepareFragment = new JigsawSplicePrepareFragment();
        getHost().open(jigsawSplicePrepareFragment, null);
    }
}
