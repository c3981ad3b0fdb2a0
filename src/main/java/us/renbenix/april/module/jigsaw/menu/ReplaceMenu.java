/*
 * Drives a ReplaceLayout found in the edit view over the cell being edited on the free edit table.
 * show records the cell's uri and bitmap, and replaceListener swaps each pick into the cell and
 * the image cache. onConfirm or cancel ends the session, hides the layout and tells the
 * OnReplaceListener. The showing flag is what isHidden and isAvailable read.
 */
package us.renbenix.april.module.jigsaw.menu;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.bitmap.PhotoSnapshot;
import us.renbenix.april.module.edit.view.EditView;
import us.renbenix.april.module.edit.view.widget.ReplaceLayout;
import us.renbenix.april.module.gallery.data.model.GalleryItem;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.view.ImageItemView;

/**
 * Puts another photo from the gallery into the cell being edited. Each pick shows at once;
 * confirm keeps the last one, cancel gives the cell its photo back.
 */
public class ReplaceMenu implements ModalMenu {

    public interface OnReplaceListener {
        void onReplaceDone();
    }

    private final ReplaceLayout replaceLayout;
    private final JigsawEditTableView tableView;
    private OnReplaceListener listener;
    /**
     * Set by show and read by the replace callbacks and by cancel; it is null until show has found
     * a photo cell.
     */
    private ImageItemView cell;
    private Uri originalUri;
    private Bitmap originalBitmap;
    private boolean showing;

    public ReplaceMenu(EditView editView) {
        replaceLayout = AppEnvironment.findView(editView.getView(), R.id.edit_replace);
        tableView = AppEnvironment.findView(editView.getView(), R.id.free_edit_table);
    }

    public ReplaceMenu withListener(OnReplaceListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void show() {
        View editing = tableView.getJigsawTouchTableView().getEditingView();
        // Only a photo cell can be replaced; otherwise show returns with nothing changed and
        // showing stays false.
        if (!(editing instanceof ImageItemView) || !(((ImageItemView) editing).getJigsawItemData() instanceof PhotoItemData)) {
            return;
        }
        cell = (ImageItemView) editing;
        originalUri = item().getUri();
        originalBitmap = cell.getBitmap();
        // The shield list is built from the cell's uri and every photo uri on the table, and is
        // handed to the layout.
        List<Uri> shieldUris = GalleryItem.buildShieldUris(originalUri,
                JigsawFactory.collectPhotoUris(tableView.getJigsawTouchTableView().getJigsawData()));
        replaceLayout.setOnReplaceListener(replaceListener);
        replaceLayout.initPages();
        replaceLayout.setShieldUris(shieldUris);
        replaceLayout.setCurrentItem(GalleryItem.create(GalleryItem.TYPE_PHOTO, originalUri));
        replaceLayout.setCurrentPage(0);
        replaceLayout.setVisibility(View.VISIBLE);
        showing = true;
    }

    private PhotoItemData item() {
        return (PhotoItemData) cell.getJigsawItemData();
    }

    private final ReplaceLayout.ReplaceListener replaceListener = new ReplaceLayout.ReplaceListener() {
        @Override
        public void onCancel() {
            cancel();
        }

        @Override
        public void onConfirm() {
            // On confirm, the cell's first photo leaves the cache only when another photo has
            // taken its place.
            if (!originalUri.equals(item().getUri())) {
                ImageCache.getInstance().remove(originalUri);
            }
            hide();
            if (listener != null) {
                listener.onReplaceDone();
            }
        }

        @Override
        public void onReplaced(Uri original, Uri replacement, Bitmap bitmap) {
            // The uri being replaced leaves the cache unless it is the cell's first photo or the
            // same as the new one. With first photo A: picking B keeps A and adds B; picking C
            // then drops B and adds C; picking A again drops C and adds nothing.
            if (!original.equals(originalUri) && !replacement.equals(original)) {
                ImageCache.getInstance().remove(original);
            }
            if (!replacement.equals(originalUri)) {
                ImageCache.getInstance().addData(new PhotoSnapshot(replacement, bitmap));
            }
            item().setUri(replacement);
            // The matrix is cleared, so the new photo's placement starts over.
            item().setMatrix(null);
            cell.setImageBitmap(bitmap);
        }
    };

    /**
     * Gives the cell its own photo back and closes the picker; the listener hears the replace is
     * over.
     */
    public void cancel() {
        // The picked photo is dropped from the cache, and the first uri and bitmap go back on the
        // cell. If no pick was made, or show never found a cell, only the hide and the listener
        // call run.
        if (cell != null && !originalUri.equals(item().getUri())) {
            ImageCache.getInstance().remove(item().getUri());
            item().setUri(originalUri);
            cell.setImageBitmap(originalBitmap);
        }
        hide();
        if (listener != null) {
            listener.onReplaceDone();
        }
    }

    @Override
    public void hide() {
        replaceLayout.setVisibility(View.INVISIBLE);
        showing = false;
    }

    @Override
    public boolean isHidden() {
        return !showing;
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_replace;
    }

    @Override
    public boolean isAvailable() {
        // The menu is not offered again while it is already open.
        return !showing;
    }
}
