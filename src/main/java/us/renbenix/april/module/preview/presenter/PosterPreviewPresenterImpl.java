/*
 * Observes ImageCache, and also IntentManager when an external request carries data. Each event
 * becomes a fresh PreviewCursor plus count and menu updates on the contract. Events may arrive on
 * any thread and are moved to the main thread before handling. An event posted before release
 * finds no contract when it runs and is dropped.
 */
package us.renbenix.april.module.preview.presenter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.renbenix.april.module.common.bitmap.CacheEvents;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.intent.ImageLoadTask;
import us.renbenix.april.module.common.intent.IntentManager;
import us.renbenix.april.module.common.intent.IntentRequest;
import us.renbenix.april.module.common.intent.TagChangeEvent;
import us.renbenix.april.module.preview.model.FlagBits;
import us.renbenix.april.module.preview.model.PreviewCursor;
import us.renbenix.april.module.preview.model.UriIndexer;
import us.renbenix.april.module.preview.view.PosterPreviewContract;

/**
 * Shows the photos held by ImageCache, in pick order, each change as a cursor that marks the photo
 * added or removed. For a poster request from another app, the request's photos are loaded and
 * the picker then gives way to the editor.
 */
public class PosterPreviewPresenterImpl implements PosterPreviewPresenter, Observer {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UriIndexer indexer = new UriIndexer();
    private PosterPreviewContract contract;

    public PosterPreviewPresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void attach(PosterPreviewContract contract) {
        this.contract = contract;
        // Registered before the first showPhotos so that no cache change after the initial
        // snapshot is missed.
        ImageCache.getInstance().addObserver(this);
        showPhotos(null);
        IntentRequest request = IntentManager.getInstance().getRequest();
        if (IntentManager.getInstance().hasRequest() && request.data != null) {
            IntentManager.getInstance().addObserver(this);
            // The cast passes request.data as the varargs array itself, so each element becomes a
            // separate task argument.
            new ImageLoadTask(IntentRequest.ACTION_POSTER, null).execute((Object[]) request.data);
        }
    }

    @Override
    public void release() {
        ImageCache.getInstance().deleteObserver(this);
        // Removing an observer that was never added is harmless for java.util.Observable, so both
        // are always removed.
        IntentManager.getInstance().deleteObserver(this);
        contract = null;
    }

    @Override
    public void update(Observable observable, final Object event) {
        // On the main thread the event is handled at once; otherwise it is posted, which keeps
        // every contract call on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onEvent(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onEvent(event);
                }
            });
        }
    }

    private void onEvent(Object event) {
        if (contract == null) {
            return;
        }
        if (event instanceof TagChangeEvent) {
            if (contract.isActive()) {
                contract.replaceWithEditor();
            }
        } else if (event instanceof CacheEvents.DataAddedEvent) {
            showPhotos(((CacheEvents.DataAddedEvent) event).uri);
        } else if (event instanceof CacheEvents.DataRemovedEvent) {
            showPhotos(((CacheEvents.DataRemovedEvent) event).uri);
        } else if (event instanceof CacheEvents.UrisReplacedEvent || event instanceof CacheEvents.CacheClearedEvent) {
            showPhotos(null);
        }
    }

    private void showPhotos(Uri changed) {
        // Copied so that the cursor's list does not change when the cache changes later.
        List<Uri> uris = new ArrayList<>(ImageCache.getInstance().getUris());
        // The indexer must see the current list before the changed uri is looked up.
        indexer.updateUris(uris);
        // With no changed uri the cursor points at the last photo with flags 0: three photos give
        // index 2, and an empty cache passes -1.
        int packed = changed == null ? FlagBits.packFlags(uris.size() - 1, 0) : indexer.getPackedUriIndex(changed);
        contract.showPreviewSource(new PreviewCursor(packed, uris));
        contract.updateCountNext(uris.size());
        // The menu is hidden while no photo is picked.
        contract.updateMenuVisibility(uris.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
