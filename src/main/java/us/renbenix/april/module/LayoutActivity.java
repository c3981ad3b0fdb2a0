/*
 * Runs the layout flow: it opens a photo picker, and the picker hands over to the editor either by
 * replacing itself or by stacking the editor above.
 */
package us.renbenix.april.module;

import android.os.Bundle;

import us.renbenix.april.appbase.BaseActivity;
import us.renbenix.april.module.edit.view.EditView;
import us.renbenix.april.module.preview.view.PosterPreviewFragment;

/**
 * The layout module: the photo picker, then the editor with the picked photos in a layout
 * template. A caller that asked for a result gets the one the share screen sets.
 */
public class LayoutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getScreenHost().open(new LayoutPickScreen(), null);
    }

    /**
     * The picker, handing the picked photos to the layout editor.
     */
    public static class LayoutPickScreen extends PosterPreviewFragment {

        @Override
        public void replaceWithEditor() {
            // Swaps the picker out, so going back from the editor does not return to it.
            getHost().replace(new EditView(), null);
        }

        @Override
        public void openEditPage() {
            // Stacks the editor above the picker only while the picker is on top; a repeat call
            // with an editor already open adds nothing.
            if (isTop()) {
                getHost().open(new EditView(), null);
            }
        }
    }
}
