/*
 * Starts a poster download and keeps every visible card for the same GUID in step with its
 * progress. A card's state is switched to waiting at once, then the module-level poster downloader
 * is run with the application context. On success the GUID is added to an in-memory set, and on
 * failure a toast is shown; either way the result is pushed to each holder that the DataSource can
 * find for that GUID. setDataSource must be called before any download completes, because both
 * callbacks rely on it.
 */
package us.renbenix.april.module.poster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import us.renbenix.april.appbase.geometry.AnimatorTools;
import us.renbenix.april.module.R;
import us.renbenix.resource.lib.model.PGProductItem;

/**
 * 海报下载
 */
public class PosterDownloader {

    /**
     * 数据源接口
     */
    public interface DataSource {
        /**
         * 通过GUID查找数据源位置
         */
        List<Integer> findPositions(String guid);

        /**
         * 通过位置获取item
         */
        PGProductItem getItem(int position);

        /**
         * 通过位置获取ViewHolder
         */
        ItemHolder getHolder(int position);
    }

    /**
     * Item ViewHolder接口
     */
    public interface ItemHolder {
        View getCardView();

        View getWaitView();

        View getDownloadIconView();

        /**
         * In practice this is the RecyclerView holder position, used to pick out which card
         * started a download.
         */
        int getAdapterPosition();
    }

    /**
     * ViewHolder供给器
     */
    public interface HolderProvider {
        /**
         * Returns the holder currently bound to an adapter position, or null;
         * CategoryBannerAdapter relies on it to reach cards by position.
         */
        RecyclerView.ViewHolder getViewHolder(int position);
    }

    DataSource dataSource;

    Context context;

    /**
     * Lives only as long as this object and is only added to; adapters check it while binding to
     * mark items that finished downloading.
     */
    Set<String> installedGuids = new HashSet<>();

    public PosterDownloader(Context context) {
        this.context = context;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * 是否已下载
     */
    public boolean isInstalled(String guid) {
        return installedGuids.contains(guid);
    }

    /**
     * 通过GUID查找对应的ViewHolder列表
     */
    private List<ItemHolder> findHoldersByGuid(String guid) {
        List<ItemHolder> holders = new ArrayList<>();
        // A null list from the DataSource gives an empty result, and positions with no current
        // holder are skipped, so off-screen rows are left for rebinding.
        List<Integer> positionList = dataSource.findPositions(guid);
        if (null != positionList) {
            for (Integer position : positionList) {
                ItemHolder holder = dataSource.getHolder(position);
                if (null != holder) {
                    holders.add(holder);
                }
            }
        }
        return holders;
    }

    /**
     * 开始海报下载
     */
    public void startDownload(PGProductItem item, final ItemHolder holder) {
        final String guid = item.itemGuid;
        // Saved now so the success callback can tell the card that started the download apart from
        // other cards showing the same GUID.
        final int position = holder.getAdapterPosition();

        // 状态修改
        holder.getWaitView().setVisibility(View.VISIBLE);
        holder.getDownloadIconView().setVisibility(View.INVISIBLE);

        final Context applicationContext = context.getApplicationContext();
        us.renbenix.april.module.poster.PosterDownloader downloader
            = new us.renbenix.april.module.poster.PosterDownloader(applicationContext, item);
        downloader.setListener(new us.renbenix.april.module.poster.PosterDownloader.Listener() {
            @Override
            public void onSuccess(PGProductItem item) {
                // Recorded before the holders are updated so rows bound later report the poster as
                // installed through isInstalled.
                installedGuids.add(guid);

                List<ItemHolder> holders = findHoldersByGuid(guid);
                for (ItemHolder indexHolder : holders) {
                    int indexPosition = indexHolder.getAdapterPosition();
                    indexHolder.getDownloadIconView().setVisibility(View.INVISIBLE);
                    indexHolder.getWaitView().setVisibility(View.INVISIBLE);

                    // Only the card that started the download pulses; other cards with the same
                    // GUID get their item marked as state 2 instead.
                    if (indexPosition == position) {
                        // 当前下载入口
                        AnimatorTools.pulseScale(indexHolder.getCardView(), 0.9F);
                    } else {
                        // 其他更新
                        try {
                            // A lookup that fails or returns a different item is caught or
                            // skipped, so the remaining holders still get updated.
                            PGProductItem indexItem = dataSource.getItem(indexPosition);
                            if (guid.equals(indexItem.itemGuid)) {
                                indexItem.installState = 2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // Every visible card for the GUID goes back to showing the download icon, and the
                // toast uses the application context.
                Toast.makeText(applicationContext, R.string.download_fail, Toast.LENGTH_LONG).show();

                List<ItemHolder> holders = findHoldersByGuid(guid);
                for (ItemHolder indexHolder : holders) {
                    indexHolder.getWaitView().setVisibility(View.INVISIBLE);
                    indexHolder.getDownloadIconView().setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs after the listener is set so that neither callback is missed.
        downloader.startDownload();
    }

}
