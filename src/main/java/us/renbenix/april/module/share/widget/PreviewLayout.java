/*
 * An overlay that reports its closing to one listener. A click anywhere on the layout and a direct
 * dismiss call both end in onPreviewClose.
 */
package us.renbenix.april.module.share.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The full preview over the site: a tap anywhere closes it.
 */
public class PreviewLayout extends FrameLayout {

    public interface OnPreviewListener {
        void onPreviewClose();
    }

    private OnPreviewListener listener;

    public PreviewLayout(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnPreviewListener(OnPreviewListener listener) {
        this.listener = listener;
    }

    /**
     * Only notifies the listener; hiding or removing the view is left to it. With no listener set,
     * nothing happens.
     */
    public void dismiss() {
        if (listener != null) {
            listener.onPreviewClose();
        }
    }
}
