/*
 * Holds a list of photo URIs with a position packed by FlagBits, and turns that position into a
 * usable list index.
 */
package us.renbenix.april.module.preview.model;

import android.net.Uri;

import java.util.List;

import us.renbenix.april.appbase.geometry.CollectionTools;

public class PreviewCursor {

    private int packedIndex;

    private List<Uri> uris;

    public PreviewCursor(int packedIndex, List<Uri> uris) {
        this.packedIndex = packedIndex;
        this.uris = uris;
    }

    public Uri getUriAt(int index) {
        return index < size() && index >= 0 ? uris.get(index) : null;
    }
    public int getFlags() {
        return FlagBits.getFlagPart(packedIndex);
    }

    /**
     * With no flag bits the stored index is ignored and the last position is used. Example: three
     * URIs with index 5 and flag 0x20000000 give 5 here, and getClampedIndex turns that into 2.
     */
    public int getIndex() {
        return FlagBits.getFlagPart(packedIndex) == 0 ? size() - 1 : FlagBits.getIndexPart(packedIndex);
    }

    public int getClampedIndex() {
        return isEmpty() ? -1 : Math.max(0, Math.min(getIndex(), size() - 1));
    }

    public List<Uri> getUris() {
        return uris;
    }

    public boolean isEmpty() {
        return CollectionTools.isEmpty(uris);
    }

    public int size() {
        return CollectionTools.sizeOf(uris);
    }

}
