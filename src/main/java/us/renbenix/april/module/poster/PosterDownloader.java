/*
 * Downloads a poster product, then the fonts and filters it uses that are not yet installed, and
 * reports the result to a Listener. startDownload checks the network, the item and the download
 * tag, then fetches the poster. Only after the poster succeeds do the font and filter batches
 * start side by side. The three stages share one TaskCounter seeded with a key per stage: each
 * stage removes its key when it finishes or when nothing needs downloading, and the counter calls
 * back onComplete, which reports success. Any failed piece goes through notifyFailure, which
 * deletes the install record and resets installState to 0.
 */
package us.renbenix.april.module.poster;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.common.TaskCounter;
import us.renbenix.common.log.Logger;
import us.renbenix.resource.filter.PGFilterAPI;
import us.renbenix.resource.font.PGFontAPI;
import us.renbenix.resource.lib.db.PGProductDbHolder;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.poster.model.PGPosterEffect;
import us.renbenix.resource.poster.model.PGPosterFont;
import us.renbenix.resource.poster.model.PGPosterResItem;
import us.renbenix.resource.poster.tag.PGDownloadTag;
import us.renbenix.resource.store.PgStoreSdkApi;
import us.renbenix.resource.store.db.crud.ProductInstallTableCRUD;
import us.renbenix.resource.store.download.SimpleDownloadListener;
import us.renbenix.resource.store.utils.NetworkUtils;

public class PosterDownloader implements TaskCounter.Callback {

    private Context context;
    private PGProductItem productItem;
    private Listener listener;

    /**
     * Keys for the three stages, all registered in taskCounter by the constructor.
     */
    private final int posterStep = 0;
    private final int fontStep = 1;
    private final int filterStep = 2;

    private final TaskCounter taskCounter;

    /**
     * All three stage keys are added before startDownload can run. The early stage removals
     * therefore never leave the counter holding only some of them.
     */
    public PosterDownloader(Context context, PGProductItem productItem) {
        this.context = context;
        this.productItem = productItem;
        this.taskCounter = new TaskCounter();
        taskCounter.add(posterStep);
        taskCounter.add(fontStep);
        taskCounter.add(filterStep);
        taskCounter.setCallback(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Checks run in order and each stops with its own message. With no network and a null item,
     * the listener gets "network is fail", not the null-item message.
     */
    public void startDownload() {
        if (!NetworkUtils.hasInternet(context)) {
            notifyFailure("network is fail");
            return;
        }

        if (productItem == null) {
            notifyFailure("PGProductItem is null");
            return;
        }

        PGDownloadTag tag = PGPosterAPI.getInstance().getDownloadTag(productItem.pid);
        if (tag == null) {
            notifyFailure("url is null");
            return;
        }

        downloadPoster(tag.url);
    }

    /**
     * A poster failure is reported once and the font and filter stages never start. A poster
     * success removes posterStep and starts both stages.
     */
    private void downloadPoster(String posterUrl) {
        downloadFile(posterUrl, productItem, new Listener() {
            @Override
            public void onSuccess(PGProductItem productItem) {
                taskCounter.remove(posterStep);
                downloadFonts();
                downloadFilters();
            }

            @Override
            public void onFailure(String error) {
                notifyFailure(error);
            }
        });
    }

    /**
     * Fonts that PGFontAPI already knows are skipped. The rest download together under a private
     * counter keyed by each font object, and the counter's callback removes fontStep from the main
     * counter. A null font list, or none missing, finishes the stage at once.
     */
    private void downloadFonts() {
        PGPosterResItem resItem = PGPosterAPI.getInstance().getResItem(productItem.itemGuid);
        if (resItem == null) {  //理论上不可能为空，除非代码有bug
            Logger.log("PosterDownload :downloadFont: guid = " + productItem.itemGuid);
            return;
        }
        if (resItem.fonts == null) {
            taskCounter.remove(fontStep);
            return;
        }

        //过滤出需要下载的数据
        final List<PGPosterFont> fonts = new ArrayList<PGPosterFont>();
        for (PGPosterFont font : resItem.fonts) {
            if (PGFontAPI.getInstance().getResItem(font.guid) == null) {
                fonts.add(font);
            }
        }

        // Example: a poster listing 3 fonts that are all installed leaves this list empty, so the
        // stage ends with no network work.
        if (fonts.size() <= 0) {
            taskCounter.remove(fontStep);
            return;
        }

        //下载字体
        final TaskCounter counter = new TaskCounter();
        counter.setCallback(new TaskCounter.Callback() {
            @Override
            public void onComplete() {
                taskCounter.remove(fontStep);
            }
        });

        // Every font is registered before the first download is queued, so an early completion
        // cannot find the counter without the fonts still pending.
        for (PGPosterFont font : fonts) counter.add(font);

        for (final PGPosterFont font : fonts) {
            // Each font is wrapped as a type "fo" item under the poster's pid with installState 1.
            // downloadFile matches store events against this object by equals.
            PGProductItem fontItem = new PGProductItem();
            fontItem.pid = productItem.pid;
            fontItem.type = "fo";
            fontItem.installState = 1;
            fontItem.itemGuid = font.guid;
            fontItem.itemKey = font.key;
            downloadFile(font.uri, fontItem, new Listener() {
                @Override
                public void onSuccess(PGProductItem productItem) {
                    counter.remove(font);
                }

                @Override
                public void onFailure(String error) {
                    // One font failing reports failure for the whole poster. The other font
                    // downloads keep running and can each report failure again.
                    notifyFailure(error);
                }
            });
        }
    }

    /**
     * Same flow as downloadFonts, checked against PGFilterAPI, with item type "ft", and removing
     * filterStep when done.
     */
    private void downloadFilters() {
        PGPosterResItem resItem = PGPosterAPI.getInstance().getResItem(productItem.itemGuid);
        if (resItem == null) {  //理论上不可能为空，除非代码有bug
            Logger.log("PosterDownload :downloadFilter: guid = " + productItem.itemGuid);
            return;
        }
        if (resItem.effects == null) {
            taskCounter.remove(filterStep);
            return;
        }

        //过滤需要下载的数据
        final List<PGPosterEffect> filters = new ArrayList<PGPosterEffect>();
        for (PGPosterEffect eff : resItem.effects) {
            if (PGFilterAPI.getInstance().getResItem(eff.guid) == null) {
                filters.add(eff);
            }
        }

        if (filters.size() <= 0) {
            taskCounter.remove(filterStep);
            return;
        }

        //下载滤镜
        final TaskCounter counter = new TaskCounter();
        counter.setCallback(new TaskCounter.Callback() {
            @Override
            public void onComplete() {
                taskCounter.remove(filterStep);
            }
        });

        for (PGPosterEffect eff : filters) counter.add(eff);

        for (final PGPosterEffect effect : filters) {
            PGProductItem filterItem = new PGProductItem();
            filterItem.pid = productItem.pid;
            filterItem.type = "ft";
            filterItem.installState = 1;
            filterItem.itemGuid = effect.guid;
            filterItem.itemKey = effect.key;
            downloadFile(effect.uri, filterItem, new Listener() {
                @Override
                public void onSuccess(PGProductItem productItem) {
                    counter.remove(effect);
                }

                @Override
                public void onFailure(String error) {
                    notifyFailure(error);
                }
            });
        }
    }

    /**
     * Queues the download, then registers a listener for the item's type. Events for other items
     * of the same type fail the equals check and are ignored. On the first matching success or
     * failure the listener unregisters itself, so it reacts only once.
     */
    public void downloadFile(String uri, final PGProductItem item, final Listener listener) {
        SimpleDownloadListener downloadListener = new SimpleDownloadListener() {
            @Override
            public void onDownloadFail(Exception e, Object object) {
                onItemFailed(e, (PGProductItem) object);
            }

            @Override
            public void onDownloadItemSuccess(String uri, Object object) {
                onItemSucceeded(uri, (PGProductItem) object);
            }

            public void onItemSucceeded(String uri, PGProductItem productItem) {
                if (item.equals(productItem)) {
                    PgStoreSdkApi.getInstance().unRegisterListener(item.type, this);
                    listener.onSuccess(productItem);
                }
            }

            public void onItemFailed(Exception e, PGProductItem productItem) {
                if (item.equals(productItem)) {
                    PgStoreSdkApi.getInstance().unRegisterListener(item.type, this);
                    // Passes on the exception's message, which can be null.
                    listener.onFailure(e.getMessage());
                }
            }
        };

        //开始下载
        PgStoreSdkApi.getInstance().download(uri, item);
        //注册下载monitor
        PgStoreSdkApi.getInstance().registerDownloadListener(item.type, downloadListener);
    }

    /**
     * Overall success is dropped when no listener is set.
     */
    private void onSuccess(PGProductItem productItem) {
        if (listener != null) {
            listener.onSuccess(productItem);
        }
    }

    /**
     * Used for the early checks and for download errors alike. A non-null item has its install
     * record removed and installState set to 0 before the listener hears of it; 0 is the state the
     * category adapter shows with a download icon.
     */
    private void notifyFailure(String error) {
        if (productItem != null) {
            //移除安装记录
            removeInstallRecord(productItem);
            //告诉缩略图状态
            productItem.installState = 0;
        }
        if (listener != null) {
            listener.onFailure(error);
        }
    }

    /**
     * Deletes install-table rows whose "pid" column equals the item's itemGuid. An exception is
     * printed and the transaction ends without being marked successful, so the delete rolls back.
     * The holder is closed in both cases.
     */
    private void removeInstallRecord(PGProductItem productItem) {
        SQLiteDatabase sDb = PGProductDbHolder.instance().getWritableDatabase(context);
        try {
            sDb.beginTransaction();
            //将下载状态删除
            ProductInstallTableCRUD installTableCRUD = new ProductInstallTableCRUD(context);
            ContentValues where = new ContentValues();
            where.put("pid", productItem.itemGuid);
            installTableCRUD.delete(where, sDb);

            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
            PGProductDbHolder.instance().close();
        }
    }

    /**
     * Called by taskCounter; reports overall success for the poster item.
     */
    @Override
    public void onComplete() {
        onSuccess(productItem);
    }

    /**
     * Serves both for the whole download and for each single file; the inner downloads use
     * anonymous instances.
     */
    public static interface Listener {
        public void onSuccess(PGProductItem productItem);

        public void onFailure(String error);
    }
}
