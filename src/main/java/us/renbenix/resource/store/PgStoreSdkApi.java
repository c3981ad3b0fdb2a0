/*
 * Keeps one singleton store for all product types. Trees arrive either from the bundled package
 * (upgradeInnerRes) or from a parsed Status (parseResourceTreeJson); saveTree rewrites the type's
 * rows in one transaction and clears the caches, and getAllCategory rebuilds the nested lists from
 * those rows, marking items against the install table. download fetches, unzips and installs one
 * item on a worker thread, then posts the result to the main thread. init must run before any
 * database call, because every query uses the stored context. The maps and caches are guarded by
 * the instance lock, and callbacks run on copies outside it.
 */
package us.renbenix.resource.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import us.renbenix.common.log.Logger;
import us.renbenix.resource.lib.PGProductResMgr;
import us.renbenix.resource.lib.PGProductResMgrUtils;
import us.renbenix.resource.lib.db.PGProductDbHolder;
import us.renbenix.resource.lib.db.PGTable;
import us.renbenix.resource.lib.db.installer.IPGDataInstaller;
import us.renbenix.resource.lib.db.installer.PGResItemInstallerFactoryConfig;
import us.renbenix.resource.lib.db.loader.IPGResItemLoader;
import us.renbenix.resource.lib.db.loader.PGResItemLoaderFactoryConfig;
import us.renbenix.resource.lib.json.IPGJsonParser;
import us.renbenix.resource.lib.json.PGJsonParserFactoryConfig;
import us.renbenix.resource.lib.model.AbsProduct;
import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.lib.model.PGProductIcon;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.lib.model.PGProductTag;
import us.renbenix.resource.lib.util.FileUtils;
import us.renbenix.resource.lib.util.UnzipUtils;
import us.renbenix.resource.store.db.crud.ProductInstallTableCRUD;
import us.renbenix.resource.store.download.DownloadListener;
import us.renbenix.resource.store.download.SimpleDownloader;
import us.renbenix.resource.store.jsonbean.Status;

/**
 * The product store: keeps each type's resource tree (categories, items, tags, icons) in the
 * product database, installs items from the bundled package or from downloads, and tells
 * observers and listeners on the main thread.
 * <p>
 * An item package unzips into its own folder under the type's install path; if the type has a
 * parser, its "data.json" is parsed and handed to the type's installer.
 */
public class PgStoreSdkApi {
    /**
     * installItem parses this file from the item's folder, and installBundled installs only those
     * bundled items whose folder holds it.
     */
    public static final String ITEM_DATA = "data.json";

    /**
     * Every tree row carries its "type", so saveTree can delete one type's tree without touching
     * the others. "parent" links a row to its parent's pid, and "idx" keeps its place among its
     * siblings.
     */
    private static final PGTable CATEGORY_TABLE = new PGTable("product_category", null, "pid", "type", "parent", "idx");
    private static final PGTable ITEM_TABLE = new PGTable("product_item", null, "pid", "type", "itemGuid", "itemKey", "parent", "idx");
    private static final PGTable TAG_TABLE = new PGTable("product_tag", null, "pid", "type", "name", "value");
    private static final PGTable ICON_TABLE = new PGTable("product_icon", null, "key", "uri", "type");
    /**
     * idx is written as a string, so without the cast "10" would sort before "2".
     */
    private static final String ORDER = "CAST(idx AS INTEGER)";

    /**
     * Created when the class loads, so the constructor registers the tables before any caller can
     * reach the database.
     */
    private static final PgStoreSdkApi INSTANCE = new PgStoreSdkApi();

    /**
     * Null until init; every database and loader call passes it on.
     */
    private Context context;
    /**
     * Posts download results to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool, so several downloads can run at once, each on its own thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * All five maps and iconCache are read and written only under the instance lock.
     */
    private final Map<String, List<PGProductResMgr.ProductDataObserver>> observers = new HashMap<>();
    private final Map<String, IDataChangedListener> changedListeners = new HashMap<>();
    private final Map<String, List<DownloadListener>> downloadListeners = new HashMap<>();
    /**
     * Filled lazily per type and emptied by clearCacheRes, which every tree or install change
     * calls.
     */
    private final Map<String, List<PGProductCategory>> categoryCache = new HashMap<>();
    private final Map<String, List<PGProductTag>> tagCache = new HashMap<>();
    /**
     * Not kept per type: clearing any type drops it.
     */
    private List<PGProductIcon> iconCache;

    /**
     * Called on the thread that ran parseResourceTreeJson, at most one listener per type, whether
     * or not the save succeeded.
     */
    public interface IDataChangedListener {
        void dataOnChanged(String pdtType, Boolean success, Status status);
    }

    public static PgStoreSdkApi getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the tree tables and the install table with PGProductDbHolder.
     */
    private PgStoreSdkApi() {
        for (PGTable table : new PGTable[]{CATEGORY_TABLE, ITEM_TABLE, TAG_TABLE, ICON_TABLE, ProductInstallTableCRUD.TABLE}) {
            PGProductDbHolder.addTable(table);
        }
    }

    public void init(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
        PGProductResMgr.instance().init(context);
    }

    /**
     * Drops the install records of the type whose folders are gone.
     */
    public void updateDBState(String type) {
        // A record stays only while the install path plus its guid is a directory, the same folder
        // download unzips into. The caches are cleared afterwards, so the next getAllCategory
        // recomputes install states.
        ProductInstallTableCRUD crud = new ProductInstallTableCRUD(context);
        SQLiteDatabase db = PGProductDbHolder.instance().getWritableDatabase(context);
        try {
            for (PGProductItem item : crud.query(where("type", type), db)) {
                if (!new File(PGProductResMgr.instance().getPdtInstallPath(type) + item.itemGuid).isDirectory()) {
                    // A fresh key per record, with both type and pid, so the delete removes only
                    // that one record.
                    ContentValues key = where("type", type);
                    key.put("pid", item.itemGuid);
                    crud.delete(key, db);
                }
            }
        } finally {
            PGProductDbHolder.instance().close();
        }
        clearCacheRes(type);
    }

    /**
     * The list is created on first use; adding the same observer twice makes it hear each change
     * twice.
     */
    public synchronized void addDataObserver(String type, PGProductResMgr.ProductDataObserver observer) {
        List<PGProductResMgr.ProductDataObserver> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(type, list);
        }
        list.add(observer);
    }

    public synchronized void removeDataObserver(String type, PGProductResMgr.ProductDataObserver observer) {
        List<PGProductResMgr.ProductDataObserver> list = observers.get(type);
        if (list != null) {
            list.remove(observer);
        }
    }

    /**
     * Replaces any earlier listener of the type; passing null removes it.
     */
    public synchronized void setDataChangedListener(String type, IDataChangedListener listener) {
        changedListeners.put(type, listener);
    }

    public synchronized void registerDownloadListener(String type, DownloadListener listener) {
        List<DownloadListener> list = downloadListeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            downloadListeners.put(type, list);
        }
        list.add(listener);
    }

    public synchronized void unRegisterListener(String type, DownloadListener listener) {
        List<DownloadListener> list = downloadListeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Installs the bundled package unless the type already has a tree.
     */
    public boolean installInnerRes(String type, String assetZip, String treeFile) {
        // getAllCategory loads and caches the tree. On a first run the tree is empty, so the
        // bundled package is installed; after that this call does nothing and returns true.
        return !getAllCategory(type).isEmpty() || upgradeInnerRes(type, assetZip, treeFile);
    }

    /**
     * Unzips the bundled package into the type's folder, installs the items whose folders it
     * holds, and replaces the type's tree with its tree file. Relative icon uris point into the
     * folder.
     */
    public boolean upgradeInnerRes(String type, String assetZip, String treeFile) {
        // The order matters: the tree file is read from the unzipped folder, and items are
        // installed before the tree is saved. Any exception, including a tree file that parses to
        // null, ends in false.
        try {
            String dir = PGProductResMgr.instance().getPdtInstallPath(type);
            FileUtils.checkFolder(dir);
            UnzipUtils.unZipTypePkgFromAssets(context, assetZip, dir);
            // treeFile is a path relative to the type's install folder.
            Status status = new Gson().fromJson(PGProductResMgrUtils.readIndexJson(dir + treeFile), Status.class);
            // If an item fails here, the items before it keep their install records and the tree
            // is not saved.
            installBundled(type, dir, status.categories);
            saveTree(type, status, dir);
            // A null item tells observers that the whole type changed; they run on the calling
            // thread.
            notifyObservers(null, type);
            return true;
        } catch (Exception e) {
            Logger.e("PgStoreSdkApi :upgradeInnerRes: " + e);
            return false;
        }
    }

    public void parseResourceTreeJson(String locale, String type, Status status) {
        boolean success;
        try {
            // A null icon folder stores icon uris exactly as the tree gives them.
            saveTree(type, status, null);
            success = true;
        } catch (Exception e) {
            Logger.e("PgStoreSdkApi :parseResourceTreeJson: " + e);
            success = false;
        }
        IDataChangedListener listener;
        // The listener is only looked up under the lock and called outside it, so outside code
        // never runs while the lock is held.
        synchronized (this) {
            listener = changedListeners.get(type);
        }
        if (listener != null) {
            listener.dataOnChanged(type, success, status);
        }
        // Observers hear of the change even when the save failed.
        notifyObservers(null, type);
    }

    /**
     * The type's category tree, items marked installed (2) or not (0). Cached until
     * clearCacheRes; callers share the lists.
     */
    public synchronized List<PGProductCategory> getAllCategory(String type) {
        List<PGProductCategory> categories = categoryCache.get(type);
        if (categories == null) {
            // The lock is held through the database reads, so concurrent callers wait and then get
            // the cached lists.
            SQLiteDatabase db = PGProductDbHolder.instance().getWritableDatabase(context);
            try {
                Set<String> installed = new HashSet<>();
                for (PGProductItem item : new ProductInstallTableCRUD(context).query(where("type", type), db)) {
                    installed.add(item.itemGuid);
                }
                // Root categories are stored with parent "", as saveCategories writes them.
                categories = loadCategories(db, type, "", installed);
            } finally {
                PGProductDbHolder.instance().close();
            }
            categoryCache.put(type, categories);
        }
        return categories;
    }

    public synchronized List<PGProductTag> getAllProductTag(String type) {
        List<PGProductTag> tags = tagCache.get(type);
        // An empty result is cached too, so the table is not queried again until clearCacheRes.
        if (tags == null) {
            tags = query(TAG_TABLE, where("type", type), PGProductTag.class);
            tagCache.put(type, tags);
        }
        return tags;
    }

    public synchronized List<PGProductIcon> getAllProductIcon() {
        if (iconCache == null) {
            // Passes no type filter, so the list spans the icons of every type.
            iconCache = query(ICON_TABLE, null, PGProductIcon.class);
        }
        return iconCache;
    }

    public List<?> getAllResItem(String type) {
        IPGResItemLoader<?> loader = PGResItemLoaderFactoryConfig.create(type, context);
        // Null when no loader is configured for the type.
        return loader == null ? null : loader.loadAll();
    }

    /**
     * The installed resource item of the guid, or null.
     */
    public Object getResItem(String type, String guid) {
        IPGResItemLoader<?> loader = PGResItemLoaderFactoryConfig.create(type, context);
        // The loader is asked for the row whose "resGuid" equals the guid.
        return loader == null ? null : loader.load(where("resGuid", guid));
    }

    /**
     * The install record of the guid, or null when it is not installed.
     */
    public PGProductItem getInstalledItem(String type, String guid) {
        ContentValues key = where("type", type);
        key.put("pid", guid);
        List<PGProductItem> items = queryInstalled(key);
        // If several records match, the first one is returned.
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The install records of the type.
     */
    public List<PGProductItem> getInstalledItems(String type) {
        return queryInstalled(where("type", type));
    }

    /**
     * Rows come back with itemGuid copied from pid and installState 2, set by
     * ProductInstallTableCRUD.query.
     */
    private List<PGProductItem> queryInstalled(ContentValues key) {
        SQLiteDatabase db = PGProductDbHolder.instance().getWritableDatabase(context);
        try {
            return new ProductInstallTableCRUD(context).query(key, db);
        } finally {
            PGProductDbHolder.instance().close();
        }
    }

    public synchronized void clearCacheRes(String type) {
        categoryCache.remove(type);
        tagCache.remove(type);
        // The icon cache is shared, so it is dropped whatever the type.
        iconCache = null;
    }

    /**
     * Downloads and installs the item on a worker thread. The item is 1 (downloading) meanwhile
     * and 2 after success; the type's listeners hear the result on the main thread.
     */
    public void download(final String uri, final PGProductItem item) {
        // Set on the calling thread before the worker starts, so the caller sees the item as
        // downloading at once.
        item.installState = 1;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (uri == null) {
                        // A null uri is turned into an IOException, so it reaches the failure
                        // listeners like any other error.
                        throw new IOException("url is null");
                    }
                    String dir = PGProductResMgr.instance().getPdtInstallPath(item.type);
                    // For install path "/p/" and guid "g", the zip is "/p/g.zip" and the item
                    // folder is "/p/g/".
                    String zip = dir + item.itemGuid + ".zip";
                    String itemDir = dir + item.itemGuid + File.separator;
                    SimpleDownloader.fetch(uri, zip);
                    // Clears any earlier copy of the folder, so old files do not mix with the new
                    // package.
                    FileUtils.deleteFile(itemDir);
                    boolean unzipped = PGProductResMgrUtils.unZipTypePkg(zip, itemDir);
                    // The zip is deleted whether or not unzipping worked.
                    FileUtils.deleteFile(zip);
                    String[] files = new File(itemDir).list();
                    // A folder that cannot be listed or is empty counts as a bad package.
                    if (!unzipped || files == null || files.length == 0) {
                        throw new IOException("bad package: " + uri);
                    }
                    installItem(item, itemDir);
                    // Clearing after the install record is written makes the next getAllCategory
                    // mark the item 2.
                    clearCacheRes(item.type);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Set on the main thread before the listeners run, so they already see
                            // the installed state.
                            item.installState = 2;
                            for (DownloadListener listener : listeners(item.type)) {
                                listener.onDownloadItemSuccess(uri, item);
                            }
                            notifyObservers(item, item.type);
                        }
                    });
                } catch (final Exception e) {
                    Logger.e("PgStoreSdkApi :download: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (DownloadListener listener : listeners(item.type)) {
                                listener.onDownloadFail(e, item);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns a copy, so a listener can unregister itself while the list is being walked.
     */
    private synchronized List<DownloadListener> listeners(String type) {
        List<DownloadListener> list = downloadListeners.get(type);
        return list == null ? new ArrayList<DownloadListener>() : new ArrayList<>(list);
    }

    private void notifyObservers(AbsProduct item, String type) {
        List<PGProductResMgr.ProductDataObserver> list;
        synchronized (this) {
            // Copies the list under the lock and calls the observers outside it, on whatever
            // thread called this method.
            list = observers.containsKey(type) ? new ArrayList<>(observers.get(type)) : new ArrayList<PGProductResMgr.ProductDataObserver>();
        }
        for (PGProductResMgr.ProductDataObserver observer : list) {
            observer.onChanged(item, type);
        }
    }

    private void installItem(PGProductItem item, String itemDir) throws IOException {
        // With no parser for the type, nothing is parsed and only the install record is written.
        IPGJsonParser<?> parser = PGJsonParserFactoryConfig.create(item.type);
        if (parser != null) {
            Object data = parser.parse(PGProductResMgrUtils.readIndexJson(itemDir + ITEM_DATA));
            IPGDataInstaller<Object> installer = PGResItemInstallerFactoryConfig.create(item.type, context);
            // A null parse result, a missing installer or a refused install all fail the item
            // before any record is written.
            if (data == null || installer == null || !installer.install(data)) {
                throw new IOException("install failed: " + item.itemGuid);
            }
        }
        SQLiteDatabase db = PGProductDbHolder.instance().getWritableDatabase(context);
        try {
            new ProductInstallTableCRUD(context).insert(item, db);
        } finally {
            PGProductDbHolder.instance().close();
        }
    }

    /**
     * Walks the whole tree depth-first. It sets each item's type because installItem picks its
     * parser and installer by type. The first failure stops the walk.
     */
    private void installBundled(String type, String dir, List<PGProductCategory> categories) throws IOException {
        if (categories == null) {
            return;
        }
        for (PGProductCategory category : categories) {
            if (category.productItemList != null) {
                for (PGProductItem item : category.productItemList) {
                    String itemDir = dir + item.itemGuid + File.separator;
                    if (new File(itemDir + ITEM_DATA).isFile()) {
                        item.type = type;
                        installItem(item, itemDir);
                    }
                }
            }
            installBundled(type, dir, category.productCategoryList);
        }
    }

    private void saveTree(String type, Status status, String iconDir) {
        SQLiteDatabase db = PGProductDbHolder.instance().getWritableDatabase(context);
        try {
            // All deletes and inserts share one transaction. If any step throws, endTransaction
            // runs without success and the old tree stays.
            db.beginTransaction();
            for (PGTable table : new PGTable[]{CATEGORY_TABLE, ITEM_TABLE, TAG_TABLE, ICON_TABLE}) {
                table.delete(db, where("type", type));
            }
            saveCategories(db, type, "", status.categories);
            if (status.tags != null) {
                for (PGProductTag tag : status.tags) {
                    TAG_TABLE.insert(db, tag, where("type", type));
                }
            }
            if (status.icons != null) {
                for (PGProductIcon icon : status.icons) {
                    if (iconDir != null && icon.uri != null && !icon.uri.contains("://")) {
                        icon.uri = "file://" + iconDir + icon.uri;
                    }
                    ICON_TABLE.insert(db, icon, where("type", type));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            PGProductDbHolder.instance().close();
        }
        // Runs after commit, so the next read rebuilds from the new rows.
        clearCacheRes(type);
    }

    /**
     * Each sibling list is numbered from 0. Two root categories get idx 0 and 1 with parent "",
     * and the items of the first get parent set to its pid and idx 0, 1 and so on.
     */
    private void saveCategories(SQLiteDatabase db, String type, String parent, List<PGProductCategory> categories) {
        if (categories == null) {
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            PGProductCategory category = categories.get(i);
            CATEGORY_TABLE.insert(db, category, row(type, parent, i));
            if (category.productItemList != null) {
                for (int j = 0; j < category.productItemList.size(); j++) {
                    ITEM_TABLE.insert(db, category.productItemList.get(j), row(type, category.pid, j));
                }
            }
            saveCategories(db, type, category.pid, category.productCategoryList);
        }
    }

    /**
     * Rebuilds what saveCategories wrote. Index -1 leaves idx out of the filter, and ORDER
     * restores the saved positions. The recursion ends at categories that have no child rows.
     */
    private List<PGProductCategory> loadCategories(SQLiteDatabase db, String type, String parent, Set<String> installed) {
        List<PGProductCategory> categories = CATEGORY_TABLE.query(db, row(type, parent, -1), ORDER, PGProductCategory.class);
        for (PGProductCategory category : categories) {
            category.productItemList = ITEM_TABLE.query(db, row(type, category.pid, -1), ORDER, PGProductItem.class);
            for (PGProductItem item : category.productItemList) {
                item.installState = installed.contains(item.itemGuid) ? 2 : 0;
            }
            category.productCategoryList = loadCategories(db, type, category.pid, installed);
        }
        return categories;
    }

    private <T> List<T> query(PGTable table, ContentValues where, Class<T> type) {
        SQLiteDatabase db = PGProductDbHolder.instance().getWritableDatabase(context);
        try {
            // No order is given, so rows come back in the order the table returns them.
            return table.query(db, where, null, type);
        } finally {
            PGProductDbHolder.instance().close();
        }
    }

    private static ContentValues where(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    /**
     * The type and parent of a tree row, and its place when index is not negative.
     */
    private static ContentValues row(String type, String parent, int index) {
        ContentValues values = where("type", type);
        values.put("parent", parent);
        if (index >= 0) {
            // Queries pass -1, so they match every position under the parent.
            values.put("idx", String.valueOf(index));
        }
        return values;
    }
}
