package us.renbenix.april.module.edit.page;

import us.renbenix.april.module.edit.view.EditView;

/**
 * The editor of a shared template: a poster editor on the template's background.
 */
public class TemplateEditPageController extends PosterEditPageController {

    public TemplateEditPageController(EditView editView) {
        super(editView);
    }
}
