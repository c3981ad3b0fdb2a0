/*
 * Singleton that registers the poster product type with the local database and the store SDK, then
 * serves poster categories, items, tags and icons to callers. Tree updates flow from
 * startPullResourceTree through the downloader and mInternalDownloaderListener into
 * startInstallZip, which unzips and validates the tree off the main thread and hands it to the
 * SDK. The SDK then reports back through dataOnChanged, which stores the installed tree version.
 * Tag and icon lookups are cached per key and wiped in onChanged. init must run first, because the
 * download, the version checks and the preferences all use mContext.
 */
package us.renbenix.resource.poster;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import us.renbenix.common.log.Logger;
import us.renbenix.resource.lib.PGProductResMgr;
import us.renbenix.resource.lib.PGProductResMgrUtils;
import us.renbenix.resource.lib.db.PGProductDbHolder;
import us.renbenix.resource.lib.db.installer.PGResItemInstallerFactoryConfig;
import us.renbenix.resource.lib.db.loader.PGResItemLoaderFactoryConfig;
import us.renbenix.resource.lib.json.PGJsonParserFactoryConfig;
import us.renbenix.resource.lib.model.AbsProduct;
import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.lib.model.PGProductIcon;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.lib.model.PGProductTag;
import us.renbenix.resource.lib.util.CollectionUtils;
import us.renbenix.resource.lib.util.FileUtils;
import us.renbenix.resource.lib.util.LocaleUtils;
import us.renbenix.resource.poster.db.installer.PGPosterResItemInstaller;
import us.renbenix.resource.poster.db.loader.PGPosterResItemLoader;
import us.renbenix.resource.poster.db.table.PGPosterDataTable;
import us.renbenix.resource.poster.db.table.PGPosterEffectTable;
import us.renbenix.resource.poster.db.table.PGPosterFontTable;
import us.renbenix.resource.poster.db.table.PGPosterItemTable;
import us.renbenix.resource.poster.db.table.PGPosterResItemTable;
import us.renbenix.resource.poster.json.PGIndexJsonParser;
import us.renbenix.resource.poster.json.PGPosterResItemJsonParser;
import us.renbenix.resource.poster.model.PGPosterResItem;
import us.renbenix.resource.poster.model.PGTreeIndex;
import us.renbenix.resource.poster.tag.PGCategoryTag;
import us.renbenix.resource.poster.tag.PGDownloadTag;
import us.renbenix.resource.poster.tag.PGGroupTag;
import us.renbenix.resource.poster.tag.PGPosterTag;
import us.renbenix.resource.poster.utils.PosterPreferences;
import us.renbenix.resource.poster.utils.Utils;
import us.renbenix.resource.store.PgStoreSdkApi;
import us.renbenix.resource.store.download.DownloadListener;
import us.renbenix.resource.store.download.SimpleDownloadListener;
import us.renbenix.resource.store.download.SimpleDownloader;
import us.renbenix.resource.store.jsonbean.Status;

/**
 * 功能：海报相关数据提供入口
 */
public class PGPosterAPI implements PGProductResMgr.ProductDataObserver, PgStoreSdkApi.IDataChangedListener {


    /**
     * Product type key used to register the poster installer, parser and loader, and passed to
     * every store SDK call, so all poster data is scoped by this value.
     */
    public static final String POSTER_TYPE = "tp";

    /**
     * release环境的tree配置文件
     */
    private static final String RELEASE_URI = "https://cdn.example/april_tree_2_2_2_release.zip";

    /**
     * Used instead of RELEASE_URI once setDebug(true) has been called.
     */
    private static final String DEBUG_URI = "https://cdn.example/april_tree_2_2_2_release.zip";

    /**
     * Built eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to obtain it.
     */
    private static final PGPosterAPI INSTANCE = new PGPosterAPI();

    /**
     * Null until init runs; the downloader, the version check in isValidTree and the preferences
     * all read it.
     */
    private Context mContext;

    /**
     * Read on each startPullResourceTree call, so a setDebug change takes effect on the next pull.
     */
    private String mBaseUri = RELEASE_URI;

    /**
     * Poster tags keyed by pid; because the lookup tests containsKey, a null result is cached too
     * and that pid is not searched again until onChanged clears the map.
     */
    private LinkedHashMap<String, PGPosterTag> mCachePosterTags = new LinkedHashMap<>();

    private LinkedHashMap<String, PGGroupTag> mCacheGroupTags = new LinkedHashMap<>();

    private LinkedHashMap<String, PGDownloadTag> mCacheDownloadTags = new LinkedHashMap<>();

    private LinkedHashMap<String, PGCategoryTag> mCacheCategoryTags = new LinkedHashMap<>();

    /**
     * Icons keyed by icon key, with the same caching of null results as the tag maps.
     */
    private LinkedHashMap<String, PGProductIcon> mCacheProductIcons = new LinkedHashMap<>();

    private SimpleDownloader mDownloader = new SimpleDownloader();

    /**
     * Connects download completion to installation; a failure is only logged, so nothing is
     * installed and no retry happens.
     */
    private DownloadListener mInternalDownloaderListener = new SimpleDownloadListener<String>() {

        @Override
        public void onDownloadItemSuccess(String savePath, String uri) {
            // The downloaded zip's local path is passed as the first argument, which
            // startInstallZip parses; the uri argument is not used there.
            startInstallZip(savePath, uri);
        }

        @Override
        public void onDownloadFail(Exception e, String url) {
            Logger.debug("PGPosterAPI :onDownloadFail: start ..." + e.getMessage());
        }
    };

    public static PGPosterAPI getInstance() {
        return INSTANCE;
    }

    private PGPosterAPI() {
    }

    /**
     * Registers the tables first, then the installer, parser and loader factories, then the
     * observers, so the SDK can handle POSTER_TYPE data before any change is reported.
     */
    public void init(Context context) {
        mContext = context;

        // 1.数据库配置
        PGProductDbHolder.addTable(new PGPosterDataTable());
        PGProductDbHolder.addTable(new PGPosterEffectTable());
        PGProductDbHolder.addTable(new PGPosterFontTable());
        PGProductDbHolder.addTable(new PGPosterItemTable());
        PGProductDbHolder.addTable(new PGPosterResItemTable());

        // 2. 表配置
        PGResItemInstallerFactoryConfig.addInstaller(POSTER_TYPE, PGPosterResItemInstaller.class);
        PGJsonParserFactoryConfig.addParser(POSTER_TYPE, PGPosterResItemJsonParser.class);
        PGResItemLoaderFactoryConfig.addLoader(POSTER_TYPE, PGPosterResItemLoader.class);

        PgStoreSdkApi.getInstance().removeDataObserver(POSTER_TYPE, this);//先移除避免重复监听
        PgStoreSdkApi.getInstance().addDataObserver(POSTER_TYPE, this);
        // Makes dataOnChanged receive install results for POSTER_TYPE, which is where the tree
        // version gets saved.
        PgStoreSdkApi.getInstance().setDataChangedListener(POSTER_TYPE, this);
    }


    public void setDebug(boolean debug) {
        mBaseUri = debug ? DEBUG_URI : RELEASE_URI;
    }
    /*=========== begin tree操作 =============*/


    /**
     * 安装内置资源
     */
    public boolean installInnerRes() {
        // Delegates to the SDK with the bundled poster.zip and the tree file for the device
        // language; on a Chinese-language device that is tree_zh-cn.json.
        return PgStoreSdkApi.getInstance().installInnerRes(POSTER_TYPE, "poster.zip", getLocaleTree());
    }

    /**
     * 升级内置资源
     */
    public boolean upgradeInnerRes() {
        return PgStoreSdkApi.getInstance().upgradeInnerRes(POSTER_TYPE, "poster.zip", getLocaleTree());
    }


    /**
     * Starts an asynchronous download of the tree zip; the result arrives later through
     * mInternalDownloaderListener, not as a return value.
     */
    public void startPullResourceTree() {

        Logger.debug("PGPosterAPI :startPullResourceTree: start ...");
        String uri = mBaseUri;
        // The file name is taken before the query string is appended, so the saved file is named
        // after the zip alone.
        String filePrefix = FileUtils.getFileName(uri);
        // Appending "?" and the current millis makes each request URL differ from the last one.
        uri += "?" + System.currentTimeMillis();


        // PDT 模块缓存目标地址
        String savePath = PGProductResMgr.instance().getPdtInstallPath(POSTER_TYPE) + filePrefix;

        // The same save path is passed for both path arguments; on success the listener receives
        // it as the zip to install.
        mDownloader.download(mContext, uri, savePath, savePath, mInternalDownloaderListener);
    }

    /**
     * Casts the SDK's generic item list to poster items.
     */
    public List<PGPosterResItem> getAllResItem() {
        return CollectionUtils.coercionType(PgStoreSdkApi.getInstance().getAllResItem(POSTER_TYPE));
    }

    public PGPosterResItem getResItem(String guid) {
        return (PGPosterResItem) PgStoreSdkApi.getInstance().getResItem(POSTER_TYPE, guid);
    }

    /**
     * Sorting works in place on the list the SDK returns, so the items inside each category are
     * reordered by aspect ratio before the list is returned.
     */
    public List<PGProductCategory> getAllCategory() {
        List<PGProductCategory> list = PgStoreSdkApi.getInstance().getAllCategory(POSTER_TYPE);
        sortCategoryByRate(list);//排序
        return list;
    }

    /**
     * Returns the first category after sorting. With deepClone it returns first.clone() instead of
     * the shared instance, and a failed clone yields null.
     */
    public PGProductCategory getRecommendCategory(boolean deepClone) {
        List<PGProductCategory> list = getAllCategory();

        PGProductCategory recommendCategory;
        if (null != list && list.size() != 0) {
            if (deepClone) {
                PGProductCategory first = list.get(0);
                recommendCategory = null;
                try {
                    recommendCategory = (PGProductCategory) first.clone();
                } catch (CloneNotSupportedException e) {
                }
            } else {
                recommendCategory = list.get(0);
            }
        } else {
            recommendCategory = null;
        }
        return recommendCategory;
    }

    /**
     * Drops every category whose tag jsonKey is "recommend" and keeps categories that have no tag;
     * a null list from the SDK is returned unchanged.
     */
    public List<PGProductCategory> getAllCategoryAndFilterRecommend() {
        List<PGProductCategory> list = getAllCategory();
        if (null != list) {
            List<PGProductCategory> resList = new ArrayList<>();
            for (PGProductCategory item : list) {
                PGCategoryTag tag = getCategoryTag(item.pid);
                if (null != tag && "recommend".equals(tag.jsonKey)) {
                } else {
                    resList.add(item);
                }
            }
            return resList;
        }
        return list;


    }

    /**
     * Returns copies of the categories in which the nested category lists keep only items whose
     * poster tag range covers imageCount. For example, with imageCount 3 a tag with minCount 2 and
     * maxCount 4 is kept, while one with minCount 4 is dropped.
     */
    public List<PGProductCategory> getAllCategory(int imageCount) {

        long time = System.currentTimeMillis();

        try {
            List<PGProductCategory> all = getAllCategory();

            if (all == null) {
                return null;
            }

            List<PGProductCategory> filterList = new ArrayList<PGProductCategory>();

            for (PGProductCategory item : all) {
                PGCategoryTag tag = getCategoryTag(item.pid);
                // The recommend category is added as the same instance, not a clone.
                if (tag != null && "recommend".equals(tag.jsonKey)) {  //Recommend不按图片数过滤
                    filterList.add(item);
                } else {
                    PGProductCategory category = (PGProductCategory) item.clone();
                    filterList.add(category);
                    category.productCategoryList = filterProductByCount(item.productCategoryList, imageCount);
                }

            }

            // The filtered lists are new ArrayLists, so they are sorted again here.
            sortCategoryByRate(filterList);
            return filterList;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including the null returns, so the elapsed time is always
            // logged.
            Logger.debug("PGPosterAPI :getAllCategory: time = " + (System.currentTimeMillis() - time));
        }

    }

    /**
     * Parses the tag from all product tags matching pid on the first request and serves later
     * requests from mCacheCategoryTags.
     */
    public PGCategoryTag getCategoryTag(String pid) {
        PGCategoryTag tag;
        if (mCacheCategoryTags.containsKey(pid)) {
            tag = mCacheCategoryTags.get(pid);
        } else {
            tag = PGCategoryTag.fromJson(findProductTag(pid));
            mCacheCategoryTags.put(pid, tag);
        }

        return tag;
    }

    public PGGroupTag getGroupTag(String pid) {
        PGGroupTag tag;
        if (mCacheGroupTags.containsKey(pid)) {
            tag = mCacheGroupTags.get(pid);
        } else {
            tag = PGGroupTag.fromJson(findProductTag(pid));
            mCacheGroupTags.put(pid, tag);
        }

        return tag;
    }

    public PGDownloadTag getDownloadTag(String pid) {
        PGDownloadTag tag;
        if (mCacheDownloadTags.containsKey(pid)) {
            tag = mCacheDownloadTags.get(pid);
        } else {
            tag = PGDownloadTag.fromJson(findProductTag(pid));
            mCacheDownloadTags.put(pid, tag);
        }

        return tag;
    }

    public PGPosterTag getPosterTag(String pid) {
        PGPosterTag tag;
        if (mCachePosterTags.containsKey(pid)) {
            tag = mCachePosterTags.get(pid);
        } else {
            tag = PGPosterTag.fromJson(findProductTag(pid));
            mCachePosterTags.put(pid, tag);
        }

        return tag;
    }

    /**
     * Looks up the icon on the first request, caching it even when it is null.
     */
    public PGProductIcon getProductIcon(String key) {
        PGProductIcon icon;
        if (mCacheProductIcons.containsKey(key)) {
            icon = mCacheProductIcons.get(key);
        } else {
            icon = findProductIcon(key);
            mCacheProductIcons.put(key, icon);
        }

        return icon;
    }

    /**
     * Returns the position, within the recommend-filtered category list, of the category whose tag
     * jsonKey equals the group of the item's first data entry. For example, with categories tagged
     * "a" and "b" and a group of "b", the result is 1. A null item, no data, no categories or no
     * match all return defaultCategoryIndex.
     */
    public int getProductCategoryIndex(PGProductItem currentPosterItem, int defaultCategoryIndex) {

        if (currentPosterItem == null) {
            return defaultCategoryIndex;
        }

        PGPosterResItem resItem = PGPosterAPI.getInstance().getResItem(currentPosterItem.itemGuid);
        if (resItem == null || resItem.datas == null || resItem.datas.size() == 0) {
            return defaultCategoryIndex;
        }
        // 找到当前图片的使用的相框的item相关的分类的位置
        List<PGProductCategory> categorys = PGPosterAPI.getInstance().getAllCategoryAndFilterRecommend();
        if (null == categorys || categorys.size() == 0) {
            return defaultCategoryIndex;
        }

        for (int i = 0; i < categorys.size(); i++) {
            PGProductCategory category = categorys.get(i);
            PGCategoryTag tag = PGPosterAPI.getInstance().getCategoryTag(category.pid);
            // Only the first data entry's group is compared; the call on tag.jsonKey expects it to
            // be non-null whenever a tag exists.
            if (tag != null && tag.jsonKey.equals(resItem.datas.get(0).group)) {
                return i;
            }
        }

        return defaultCategoryIndex;
    }

    public void clearCacheRes() {
        PgStoreSdkApi.getInstance().clearCacheRes(POSTER_TYPE);
    }

    /**
     * Called for POSTER_TYPE product changes through the observer registered in init.
     */
    @Override
    public void onChanged(AbsProduct item, String pdtType) {
        // Clearing the store cache and reloading categories refreshes store data after a product
        // change; the tag and icon caches here are cleared with it.
        mCachePosterTags.clear();
        mCacheGroupTags.clear();
        mCacheDownloadTags.clear();
        mCacheCategoryTags.clear();
        mCacheProductIcons.clear();
        PgStoreSdkApi.getInstance().clearCacheRes(POSTER_TYPE);
        PgStoreSdkApi.getInstance().getAllCategory(POSTER_TYPE);
    }

    /**
     * 查找Icon
     */
    private PGProductIcon findProductIcon(String key) {
        // Linear scan that returns the first icon with an equal key, or null when nothing matches
        // or the SDK returns no list; key must not be null.
        List<PGProductIcon> icons = PgStoreSdkApi.getInstance().getAllProductIcon();
        if (null != icons) {
            for (PGProductIcon icon : icons) {
                if (key.equals(icon.key)) {
                    return icon;
                }
            }
        }

        return null;
    }

    /**
     * 获取海报标签
     */
    private List<PGProductTag> findProductTag(String pid) {
        // A null SDK list gives null, while no match gives an empty list; fromJson receives either
        // one.
        List<PGProductTag> tagList = PgStoreSdkApi.getInstance().getAllProductTag(POSTER_TYPE);

        List<PGProductTag> tags;
        if (null == tagList) {
            tags = null;
        } else {
            tags = new ArrayList<>();
            for (PGProductTag tag : tagList) {
                if (pid.equals(tag.pid)) {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    /**
     * 解压文件
     */
    private void startInstallZip(final String filePath, final String savePath) {
        Logger.debug("PGPosterAPI :startInstallZip: start ...");
        // Unzipping and parsing run in doInBackground; onPostExecute runs on the main thread and
        // passes a non-null status to the SDK.
        AsyncTask<Void, Void, PosterStatus> task = new AsyncTask<Void, Void, PosterStatus>() {
            @Override
            protected PosterStatus doInBackground(Void... params) {
                return parseTreeZip(filePath);
            }

            @Override
            protected void onPostExecute(PosterStatus status) {
                // A null status means the tree was invalid or parsing failed, so nothing is handed
                // to the SDK.
                if (status != null) {
                    Logger.debug("PGPosterAPI :startInstallZip: parseResourceTreeJson");
                    // The SDK receives the default locale, while the tree file was chosen by
                    // getLocaleTree from the device language.
                    PgStoreSdkApi.getInstance().parseResourceTreeJson(LocaleUtils.getLocaleDefault(), POSTER_TYPE,
                            status);
                }
            }
        };

        task.execute();
    }

    /**
     * 解析文件
     */
    private PosterStatus parseTreeZip(String zipPath) {
        try {
            // The zip's simple name is the folder the archive is expected to unpack into under
            // typePath, so a.zip is read from typePath + "a/".
            String filePrefix = FileUtils.getSimpleName(zipPath);
            String typePath = PGProductResMgr.instance().getPdtInstallPath(POSTER_TYPE);
            String unZipTreePath = typePath + filePrefix + File.separator;
            // Deleting and recreating the folder keeps files from an earlier tree from mixing with
            // the new one.
            FileUtils.deleteFile(unZipTreePath);
            FileUtils.checkFolder(unZipTreePath);
            PGProductResMgrUtils.unZipTypePkg(zipPath, typePath);


            String indexPath = unZipTreePath + "index.json";
            String indexJson = PGProductResMgrUtils.readIndexJson(indexPath);
            PGTreeIndex index = new PGIndexJsonParser().parse(indexJson);
            // The index is checked before the locale tree is read, so an old or incompatible tree
            // is never parsed.
            if (!isValidTree(index)) {
                Logger.debug("PGPosterAPI :startInstallZip: tree is not valid");
                return null;
            }
            String treePath = unZipTreePath + getLocaleTree();
            String json = PGProductResMgrUtils.readIndexJson(treePath);
            PosterStatus status = new Gson().fromJson(json, PosterStatus.class);
            // The index is attached so dataOnChanged can save its version after a successful
            // install.
            status.treeIndex = index;
            return status;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }


    private String getLocaleTree() {
        // Only the "zh" language selects tree_zh-cn.json; every other language falls back to
        // tree_en-us.json.
        return "tree_" + (Locale.getDefault().getLanguage().equals("zh") ? "zh-cn" : "en-us") + ".json";
    }

    /**
     * Throws when init has not yet set mContext.
     */
    private void checkContext() {
        if (mContext == null) {
            throw new IllegalStateException(
                    "Context has not been initialized, pls call initContext() method firstly!");
        }
    }

    /**
     * Accepts a tree only if it is non-null, its version is at least the fixed minimum, the app
     * version name is non-empty and not below minClientVesion (both values derived by
     * Utils.valueOf with a dot separator), and its version is strictly higher than the installed
     * one, so an equal version is rejected.
     */
    private boolean isValidTree(PGTreeIndex treeIndex) {

        // 是否满足当前客户端的版本号需求
        if (treeIndex == null || treeIndex.version < 17010600) {
            return false;
        }

        String clientVesionStr = Utils.getAppVersionName(mContext);
        if (TextUtils.isEmpty(clientVesionStr)) {
            return false;
        }

        if (Utils.valueOf(clientVesionStr, "\\.") < Utils.valueOf(treeIndex.minClientVesion, "\\.")) {
            return false;
        }
        // 是否比已安装的版本号高
        if (PosterPreferences.getInstallTreeVersion(mContext) < treeIndex.version) {
            return true;
        }

        return false;

    }

    @Override
    public void dataOnChanged(String pdtType, Boolean success, Status status) {
        // Only PosterStatus results carry treeIndex, so only those can record a version; a failed
        // install leaves the saved version unchanged.
        if (pdtType == POSTER_TYPE && status instanceof PosterStatus) {
            if (success) {
                if (((PosterStatus) status).treeIndex != null) {
                    PosterPreferences.saveInstallTreeVersion(mContext, ((PosterStatus) status).treeIndex.version);
                    Logger.debug("PGPosterAPI :dataOnChanged: success");
                }
            } else {
                Logger.debug("PGPosterAPI :dataOnChanged: fail");
            }
        }
    }

    /**
     * Clones the category, then replaces its item list and sub-category list with filtered copies,
     * recursing through every level; a failed clone puts null in the parent's list.
     */
    private PGProductCategory filterProductByCount(PGProductCategory item, int imageCount) {
        PGProductCategory result;

        if (item == null) {
            result = null;
        } else {
            try {
                result = (PGProductCategory) item.clone();
                result.productItemList = filterProductByCount(imageCount, item.productItemList);
                result.productCategoryList = filterProductByCount(item.productCategoryList, imageCount);
            } catch (CloneNotSupportedException e) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Keeps an item only when its poster tag exists and minCount <= imageCount <= maxCount (both
     * ends inclusive); items without a tag are dropped.
     */
    private List<PGProductItem> filterProductByCount(int imageCount, List<PGProductItem> productItemList) {
        List<PGProductItem> resultList;

        if (productItemList == null) {
            resultList = null;
        } else {
            resultList = new ArrayList<PGProductItem>();
            for (PGProductItem item : productItemList) {
                PGPosterTag posterTag = getPosterTag(item.pid);
                if (posterTag != null && posterTag.maxCount >= imageCount && posterTag.minCount <= imageCount) {
                    resultList.add(item);
                }
            }
        }

        return resultList;
    }

    /**
     * Maps each category to its filtered clone, keeping positions; a null input list stays null.
     */
    private List<PGProductCategory> filterProductByCount(List<PGProductCategory> daoCategoryList, int imageCount) {
        List<PGProductCategory> result;

        if (daoCategoryList == null) {
            result = null;
        } else {
            result = new ArrayList<>();
            for (PGProductCategory item : daoCategoryList) {
                result.add(filterProductByCount(item, imageCount));
            }
        }

        return result;
    }

    /**
     * 为相框按比例排序
     */
    private void sortCategoryByRate(List<PGProductCategory> categoryList) {
        if (categoryList == null || categoryList.isEmpty()) {
            return;
        }

        for (PGProductCategory category : categoryList) {
            sortProductByRate(category.productItemList);
            sortCategoryByRate(category.productCategoryList);
        }
    }

    /**
     * 为相框按比例排序
     */
    private void sortProductByRate(List<PGProductItem> productItemList) {
        // Groups items by width/height in an ascending TreeMap, so widths and heights of 3:4, 1:1
        // and 16:9 give the order 0.75, 1.0, about 1.78. Items with an equal ratio keep their
        // relative order.
        if (productItemList == null || productItemList.isEmpty()) {
            return;
        }
        TreeMap<Float, List<PGProductItem>> map = new TreeMap<Float, List<PGProductItem>>(new Comparator<Float>() {
            @Override
            public int compare(Float lhs, Float rhs) {
                // Returns the sign of the difference, so keys that compare equal share one bucket.
                return lhs - rhs > 0 ? 1 : (lhs - rhs < 0 ? -1 : 0);
            }
        });

        for (PGProductItem item : productItemList) {
            PGPosterTag posterTag = getPosterTag(item.pid);

            if (posterTag == null) {
                // Items without a poster tag get no bucket, so the rebuild below removes them from
                // the list.
                continue;
            }

            float rate = Float.valueOf(posterTag.width) / Float.valueOf(posterTag.height);
            List<PGProductItem> list = map.get(rate);
            if (list == null) {
                list = new ArrayList<>();
                map.put(rate, list);
            }
            list.add(item);
        }

        // The caller's list is cleared and refilled, so the reordering shows through every
        // reference to it.
        productItemList.clear();

        for (List<PGProductItem> list : map.values()) {
            productItemList.addAll(list);
        }
    }


    /**
     * Status subtype filled by Gson from the tree JSON, with the parsed index added after parsing
     * so the version can be saved once the SDK reports success.
     */
    private class PosterStatus extends Status {
        public PGTreeIndex treeIndex;
    }


}
