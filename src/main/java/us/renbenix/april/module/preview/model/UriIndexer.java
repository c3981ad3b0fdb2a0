/*
 * Keeps the last two URI lists and packs a URI's position with a flag that tells whether the URI
 * is only in the older list or only in the newer one.
 */
package us.renbenix.april.module.preview.model;

import android.net.Uri;

import java.util.List;

import us.renbenix.april.appbase.geometry.CollectionTools;

public class UriIndexer {

    private List<Uri> previousUris;
    private List<Uri> currentUris;

    public void updateUris(List<Uri> uris) {
        previousUris = currentUris;
        currentUris = uris;
    }

    /**
     * 0x40000000 marks a URI that has gone, indexed in the previous list, and 0x20000000 marks one
     * that is new, indexed in the current list. A URI in both lists or in neither gets flag 0,
     * which PreviewCursor reads as the last position.
     */
    public int getPackedUriIndex(Uri uri) {
        boolean inPrevious = CollectionTools.contains(uri, previousUris);
        boolean inCurrent = CollectionTools.contains(uri, currentUris);

        if (inPrevious && !inCurrent) {
            return FlagBits.packFlags(CollectionTools.indexOf(uri, previousUris), 0x40000000);
        }
        else if (!inPrevious && inCurrent) {
            return FlagBits.packFlags(CollectionTools.indexOf(uri, currentUris), 0x20000000);
        }
        else {
            return FlagBits.packFlags(CollectionTools.sizeOf(currentUris) - 1, 0);
        }
    }

}
