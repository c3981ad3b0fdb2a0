/*
 * Keeps uris in insertion order without duplicates; contains answers false for null, and getUris
 * hands out copies.
 */
package us.renbenix.april.module.common.bitmap;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.common.log.Logger;

public class UriList implements UriDataSource {
    private ArrayList<Uri> uris = new ArrayList();

    @Override
    public void add(Uri uri) {
        // A uri already present is skipped with a log entry rather than appended twice.
        if(this.contains(uri)) {
            Logger.info("UriDataSourceImpl :delete: url is not exist");
        } else {
            this.uris.add(uri);
        }

    }

    @Override
    public void remove(Uri uri) {
        if(this.contains(uri)) {
            this.uris.remove(uri);
        } else {
            Logger.info("UriDataSourceImpl :delete: url is not exist");
        }

    }

    @Override
    public void clear() {
        this.uris.clear();
    }

    @Override
    public boolean contains(Uri uri) {
        return uri != null && this.uris.contains(uri);
    }

    public int size() {
        return this.uris.size();
    }

    @Override
    public List<Uri> getUris() {
        // Both branches build a new list, so callers get an empty list rather than null, and
        // changing the result leaves this list untouched.
        List<Uri> list;
        int count = this.size();
        if(count > 0) {
            list = new ArrayList();

            for(int i = 0; i < count; ++i) {
                list.add(this.uris.get(i));
            }
        } else {
            list = new ArrayList();
        }

        return list;
    }

    @Override
    protected Object clone() {
        UriList copy = new UriList();
        // The copy owns a new list but shares the Uri objects.
        copy.uris = new ArrayList(this.uris);
        return copy;
    }
}
