package us.renbenix.resource.font;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import us.renbenix.resource.lib.PGProductResMgr;
import us.renbenix.resource.lib.model.AbsProduct;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.font.model.PGFontResItem;
import us.renbenix.resource.store.PgStoreSdkApi;

/**
 * Fonts installed through the store (type "fo"): each folder holds one .ttf or .otf file.
 */
public class PGFontAPI implements PGProductResMgr.ProductDataObserver {
    public static final String FONT_TYPE = "fo";

    private static final PGFontAPI INSTANCE = new PGFontAPI();

    private final Map<String, Typeface> typefaces = new HashMap<>();

    public static PGFontAPI getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        PgStoreSdkApi.getInstance().removeDataObserver(FONT_TYPE, this);
        PgStoreSdkApi.getInstance().addDataObserver(FONT_TYPE, this);
    }

    /**
     * The installed font of the guid, or null.
     */
    public PGFontResItem getResItem(String guid) {
        PGProductItem installed = PgStoreSdkApi.getInstance().getInstalledItem(FONT_TYPE, guid);
        if (installed == null) {
            return null;
        }
        PGFontResItem item = new PGFontResItem();
        item.guid = guid;
        item.key = installed.itemKey;
        item.path = PGProductResMgr.instance().getPdtInstallPath(FONT_TYPE) + guid + File.separator;
        return item;
    }

    /**
     * The typeface of an installed font, or null when it is not installed or unreadable.
     */
    public synchronized Typeface getTypeface(String guid) {
        if (guid == null) {
            return null;
        }
        if (!typefaces.containsKey(guid)) {
            typefaces.put(guid, loadTypeface(getResItem(guid)));
        }
        return typefaces.get(guid);
    }

    @Override
    public synchronized void onChanged(AbsProduct item, String pdtType) {
        typefaces.clear();
    }

    private static Typeface loadTypeface(PGFontResItem item) {
        File[] files = item == null ? null : new File(item.path).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                    try {
                        return Typeface.createFromFile(file);
                    } catch (RuntimeException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
