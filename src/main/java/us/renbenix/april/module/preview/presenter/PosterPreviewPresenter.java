/*
 * attach starts observation for a contract; release stops it and drops the contract.
 */
package us.renbenix.april.module.preview.presenter;

import us.renbenix.april.module.preview.view.PosterPreviewContract;

/**
 * Keeps the photo picker in step with the picked photos.
 */
public interface PosterPreviewPresenter {
    void attach(PosterPreviewContract contract);

    void release();
}
