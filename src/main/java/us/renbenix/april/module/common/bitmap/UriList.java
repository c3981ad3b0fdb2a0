package us.renbenix.april.module.common.bitmap;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.common.log.Logger;

/**
 * Ordered list with no duplicates. Null is never reported as contained.
 */
public class UriList implements UriDataSource {
    private ArrayList<Uri> uris = new ArrayList();

    @Override
    public void add(Uri add) {
        // A uri already present is not added again; this is only logged.
        if(this.contains(add)) {
            Logger.info("UriDataSourceImpl :delete: url is not exist", new Object[0]);
        } else {
            this.uris.add(add);
        }

    }

    @Override
    public void remove(Uri delete) {
        if(this.contains(delete)) {
            this.uris.remove(delete);
        } else {
            Logger.info("UriDataSourceImpl :delete: url is not exist", new Object[0]);
        }

    }

    @Override
    public void clear() {
        this.uris.clear();
    }

    @Override
    public boolean contains(Uri uri) {
        return uri == null?false:this.uris.contains(uri);
    }

    public int size() {
        return this.uris.size();
    }

    /**
     * Returns a fresh list on each call, never null. Changing it does not change this list.
     */
    @Override
    public List<Uri> getUris() {
        Object list;
        int count = this.size();
        if(count > 0) {
            list = new ArrayList();

            for(int i = 0; i < count; ++i) {
                ((List<Uri>)list).add(this.uris.get(i));
            }
        } else {
            list = new ArrayList();
        }

        return (List<Uri>)list;
    }

    @Override
    protected Object clone() {
        UriList tUris = new UriList();
        // The list is new, but it holds the same Uri objects.
        tUris.uris = new ArrayList(this.uris);
        return tUris;
    }
}
