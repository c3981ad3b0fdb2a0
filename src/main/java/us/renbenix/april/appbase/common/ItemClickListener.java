/*
 * Passes the tapped view together with the list item it shows.
 */
package us.renbenix.april.appbase.common;

import android.view.View;

/**
 * Hears taps on the items of a list.
 */
public interface ItemClickListener<T> {
    void onItemClick(View view, T item);
}
