package us.renbenix.april.module.edit.page;

import android.net.Uri;

import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.core.LocationProvider;
import us.renbenix.april.module.edit.EditSession;
import us.renbenix.april.module.edit.view.EditView;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.puzzletogether.PuzzleCloud;
import us.renbenix.april.module.puzzletogether.template.PuzzleTemplate;
import us.renbenix.location.data.PGLocation;

/**
 * The editor of a shared template: a poster editor on the template's background. The template
 * comes under "puzzle_together_bean", and the artwork it joins, if any, under
 * "puzzle_together_artwork"; both go on with the share session.
 */
public class TemplateEditPageController extends PosterEditPageController {
    private PuzzleTemplate template;
    private PuzzleCloud.ArtworkInfo artworkInfo;
    private PGLocation location;
    private String city;

    public TemplateEditPageController(EditView editView) {
        super(editView);
    }

    @Override
    public void onLoadData(ScreenParams params) {
        template = params != null ? (PuzzleTemplate) params.get("puzzle_together_bean") : null;
        if (template == null) {
            return;
        }
        artworkInfo = (PuzzleCloud.ArtworkInfo) params.get("puzzle_together_artwork");
        location = LocationProvider.getInstance().getLocation();
        city = location != null ? location.getCity() : null;
        int width = AppEnvironment.getInstance().getScreenWidth();
        JigsawData data = JigsawFactory.createPuzzleJigsaw(template, width, width, width, width, city, 0);
        List<Uri> uris = ImageCache.getInstance().getUris();
        if (uris != null) {
            JigsawFactory.assignUris(data, uris, false, true, uris.size());
        }
        showJigsaw(data);
    }

    @Override
    protected EditSession newEditShareData() {
        EditSession session = super.newEditShareData();
        if (template != null) {
            PhotoItemData photo = JigsawFactory.findPhotoItem(editTableView.getJigsawTouchTableView().getJigsawData());
            session.setPuzzleData(ImageCache.getInstance().getDiskBitmap(photo.getUri()), artworkInfo, location, city,
                    template.getName());
        }
        return session;
    }
}
