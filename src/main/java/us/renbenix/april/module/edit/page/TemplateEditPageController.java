/*
 * Poster editor variant for a shared PuzzleTemplate, which replaces rather than extends the
 * inherited load. onLoadData reads the template and an optional joined artwork, records the
 * device's location and city, and builds a square, screen-wide puzzle jigsaw. It then fills the
 * location texts, assigns the picked photos and shows the result. The template, artwork, location
 * and city stay in fields so that newEditShareData can hand them, with the photo's full bitmap, to
 * the share session.
 */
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
 * "puzzle_together_artwork"; both go on with the share session. A join shows the artwork's place,
 * the joiner's and the distance between them in km.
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
        // Without a template the method returns early, and newEditShareData then adds no puzzle
        // data.
        template = params != null ? (PuzzleTemplate) params.get("puzzle_together_bean") : null;
        if (template == null) {
            return;
        }
        artworkInfo = (PuzzleCloud.ArtworkInfo) params.get("puzzle_together_artwork");
        // Read once here, so the session later carries this fix even if the device moves.
        location = LocationProvider.getInstance().getLocation();
        city = location != null ? location.getCity() : null;
        int width = AppEnvironment.getInstance().getScreenWidth();
        // place is null for a fresh template, and that decides every branch below.
        PGLocation place = artworkInfo != null ? placeOf(artworkInfo) : null;
        // A join less than a km away shows 1 km; without the joiner's fix the placeholder stays.
        int distance = place != null && location != null ? Math.max(1, Math.round(location.distanceTo(place) / 1000)) : 0;
        // The width is passed four times because the puzzle is a screen-wide square. A fresh
        // template gets the joiner's city, while a join gets null here and its texts are filled
        // next. For example, 2,400 m apart gives 2 and 300 m gives 1.
        JigsawData data = JigsawFactory.createPuzzleJigsaw(template, width, width, width, width, place != null ? null : city, distance);
        if (place != null) {
            // Slot 0 gets the artwork's place with the distance, and slot 1 gets the joiner's
            // place. A distance of 0 passes null as the distance text.
            JigsawFactory.fillLocationTexts(template, place, data, 0, distance != 0 ? String.valueOf(distance) : null, null);
            JigsawFactory.fillLocationTexts(template, location, data, 1, null, null);
        }
        List<Uri> uris = ImageCache.getInstance().getUris();
        if (uris != null) {
            JigsawFactory.assignUris(data, uris, false, true, uris.size());
        }
        showJigsaw(data);
    }

    /**
     * Where the joined artwork was made: its geopoint and city.
     */
    private static PGLocation placeOf(PuzzleCloud.ArtworkInfo artwork) {
        PGLocation place = new PGLocation("artwork");
        // Requires the artwork's geoPoint to be set, since a null one throws here.
        place.setLatitude(artwork.geoPoint.getLatitude());
        place.setLongitude(artwork.geoPoint.getLongitude());
        place.setCity(artwork.city);
        return place;
    }

    @Override
    protected EditSession newEditShareData() {
        EditSession session = super.newEditShareData();
        if (template != null) {
            // Taken from the table's current data, so photo changes made after loading are
            // included.
            PhotoItemData photo = JigsawFactory.findPhotoItem(editTableView.getJigsawTouchTableView().getJigsawData());
            // The full bitmap is read from the disk cache by the photo's Uri, and findPhotoItem
            // must return an item or getUri throws.
            session.setPuzzleData(ImageCache.getInstance().getDiskBitmap(photo.getUri()), artworkInfo, location, city,
                    template.getName());
        }
        return session;
    }
}
