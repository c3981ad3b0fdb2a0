package us.renbenix.resource.filter;

import android.content.Context;

import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.store.PgStoreSdkApi;

/**
 * Filters installed through the store (type "ft").
 */
public class PGFilterAPI {
    public static final String FILTER_TYPE = "ft";

    private static final PGFilterAPI INSTANCE = new PGFilterAPI();

    public static PGFilterAPI getInstance() {
        return INSTANCE;
    }

    /**
     * Filters need nothing beyond the store, which InstallManager starts after this.
     */
    public void init(Context context) {
    }

    /**
     * The install record of the filter, or null when it is not installed.
     */
    public PGProductItem getResItem(String guid) {
        return PgStoreSdkApi.getInstance().getInstalledItem(FILTER_TYPE, guid);
    }
}
