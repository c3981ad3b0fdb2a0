/*
 * Shows one template's thumbnail and a button that opens PuzzlePickScreen for it. The template has
 * to be in the params under "puzzle_together_bean", or the first call on it fails. The picker gets
 * a fresh ScreenParams with only that entry, so unlike the join path it and the editor see no
 * artwork.
 */
package us.renbenix.april.module.preview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.screen.BaseScreen;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.puzzletogether.PuzzleResourcePath;
import us.renbenix.april.module.puzzletogether.template.PuzzleTemplate;

/**
 * One puzzle template, from the params' "puzzle_together_bean"; "use" opens the photo picker
 * for it, then the editor.
 */
public class PuzzleTemplateDetailFragment extends BaseScreen {

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, ScreenParams params) {
        View view = inflater.inflate(R.layout.puzzle_template_detail_layout, container, false);
        final PuzzleTemplate template = (PuzzleTemplate) params.get("puzzle_together_bean");
        ImageView image = AppEnvironment.findView(view, R.id.puzzle_detail_image);
        // The thumbnail is made into an asset uri as given, relative to the asset root and not
        // joined to the template's base path.
        Glide.with(getActivity()).load(PuzzleResourcePath.toAssetPath(template.getThumbnail())).into(image);
        AppEnvironment.findView(view, R.id.puzzle_detail_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New params are built so that nothing else from this screen's params is carried
                // to the picker.
                ScreenParams editParams = new ScreenParams();
                editParams.put("puzzle_together_bean", template);
                getHost().open(new PuzzlePickScreen(), editParams);
            }
        });
        return view;
    }
}
