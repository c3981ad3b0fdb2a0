/*
 * Reuses the poster picker for puzzle-together, capping how many photos can be picked at the
 * template's photo slots and passing its own params on to TemplateEditView unchanged, so the
 * template and any artwork entry reach the editor.
 */
package us.renbenix.april.module.preview.view;

import us.renbenix.april.module.edit.view.TemplateEditView;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.puzzletogether.template.PuzzleTemplate;

/**
 * The photo picker before the puzzle-together editor: up to as many photos as the template under
 * "puzzle_together_bean" has photo slots. The editor gets this screen's params.
 */
public class PuzzlePickScreen extends PosterPreviewFragment {

    @Override
    protected int maxCountForPoster() {
        PuzzleTemplate template = (PuzzleTemplate) getParams().get("puzzle_together_bean");
        // A jigsaw is built from the template only to count its photo items, and that count is the
        // limit.
        return JigsawFactory.countPhotoItems(JigsawFactory.createPuzzleJigsaw(template, 1, 1, 1, 1, null, 0));
    }

    @Override
    public void replaceWithEditor() {
        // replace swaps the picker out for the editor, while openEditPage below pushes the editor
        // above it.
        getHost().replace(new TemplateEditView(), getParams());
    }

    @Override
    public void openEditPage() {
        // Only the top screen opens the editor, so a request while another screen covers the
        // picker does nothing.
        if (isTop()) {
            getHost().open(new TemplateEditView(), getParams());
        }
    }
}
