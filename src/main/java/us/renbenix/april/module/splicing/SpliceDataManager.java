/*
 * Process-wide singleton that loads splicing data in the background: a recommendation list parsed
 * from a bundled JSON asset, caption pictures copied from assets to storage, and Water records
 * with their fonts, data and items read from an xUtils SQLite database. load runs the work on
 * x.task() and returns at once. Both fields are volatile and are assigned only once fully built,
 * so the getters return null until loading finishes, or for good if that step failed. getThumbPath
 * and getItemPath build the storage paths that the copy writes to.
 */
package us.renbenix.april.module.splicing;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import us.renbenix.april.appbase.geometry.StorageUtils;
import us.renbenix.april.launch.AssetDbCopier;
import us.renbenix.april.module.splicing.data.SpliceRecommend;
import us.renbenix.april.module.splicing.data.Water;
import us.renbenix.common.io.StreamUtils;

public class SpliceDataManager {

    private static SpliceDataManager instance = new SpliceDataManager();

    private SpliceDataManager() {
    }

    public static SpliceDataManager getInstance() {
        return instance;
    }

    private volatile SpliceRecommend[] recommends;
    private volatile List<Water> waters;

    /**
     * Each part is loaded only while its field is still null, so a repeated call retries only what
     * failed; installPictures runs on every call but skips files already present.
     */
    public void load(final Context context) {
        x.task().run(new Runnable() {
            @Override
            public void run() {
                if (recommends == null) {
                    Gson gson = new Gson();
                    try {
                        InputStream inputStream = context.getAssets().open("spliceRecommend/index.json");
                        byte[] bytes = StreamUtils.readBytes(inputStream);
                        String json = new String(bytes);
                        // On an IOException recommends stays null, and the next load call tries
                        // again.
                        recommends = gson.fromJson(json, SpliceRecommend[].class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Runs whether or not the JSON step succeeded.
                installPictures(context);

                if (waters == null) {
                    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
                    daoConfig.setDbName("spliceWater.db");
                    DbManager db = x.getDb(daoConfig);
                    try {
                        // Rows are linked by parentId: Font and Data rows point at a Water id, and
                        // Item rows point at a Data id, giving a three-level tree built in memory.
                        List<Water> loaded = orEmpty(db.selector(Water.class).findAll());
                        for (int i = 0; i < loaded.size(); i++) {
                            Water water = loaded.get(i);
                            WhereBuilder fontWhere = WhereBuilder.b("parentId", "=", water.getId());
                            Water.Font[] fonts = orEmpty(db.selector(Water.Font.class).where(fontWhere).findAll()).toArray(new Water.Font[0]);
                            water.setFonts(fonts);
                            WhereBuilder dataWhere = WhereBuilder.b("parentId", "=", water.getId());
                            List<Water.Data> datas = orEmpty(db.selector(Water.Data.class).where(dataWhere).findAll());
                            water.setData(datas.toArray(new Water.Data[0]));

                            for (Water.Data data : datas) {
                                WhereBuilder itemWhere = WhereBuilder.b("parentId", "=", data.getId());
                                List<Water.Item> items = orEmpty(db.selector(Water.Item.class).where(itemWhere).findAll());
                                data.setItems(items.toArray(new Water.Item[0]));
                            }
                        }
                        // Published only after every child array is attached, so other threads
                        // never see a half-filled list; a DbException leaves waters null.
                        waters = loaded;
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Copies the bundled caption pictures, assets/spliceWater/<key>/<file>, to where getThumbPath
     * and getItemPath read them, unless they are there.
     */
    private static void installPictures(Context context) {
        try {
            for (String entry : context.getAssets().list("spliceWater")) {
                // Keeps only the first path segment of the entry as the folder key.
                String key = entry.split("/")[0];
                for (String name : context.getAssets().list("spliceWater/" + key)) {
                    // The target is <dir>/spliceWater/<key>/<name>, the same folder in which
                    // getThumbPath expects <key>.jpg.
                    File file = new File(getItemPath(key, name));
                    if (!file.exists()) {
                        AssetDbCopier.copyAsset(context, "spliceWater/" + key + "/" + name, file);
                    }
                }
            }
        } catch (IOException e) {
            // An IOException stops the remaining copies, and files already copied stay in place.
            e.printStackTrace();
        }
    }

    /**
     * A table that is missing reads as empty.
     */
    private static <T> List<T> orEmpty(List<T> list) {
        return list != null ? list : Collections.<T>emptyList();
    }

    public SpliceRecommend[] getRecommends() {
        return recommends;
    }

    public List<Water> getWaters() {
        return waters;
    }

    public static String getThumbPath(String thumbId) {
        // For thumbId "a" this gives <spliceWater dir>/a/a.jpg.
        return StorageUtils.getDirPath("spliceWater") + File.separator + thumbId + File.separator + thumbId + ".jpg";
    }

    public static String getItemPath(String parentId, String id) {
        return StorageUtils.getDirPath("spliceWater") + File.separator + parentId + File.separator + id;
    }

}
