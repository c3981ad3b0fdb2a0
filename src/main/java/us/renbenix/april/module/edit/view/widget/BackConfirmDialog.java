/*
 * A full-screen dialog that asks the user to confirm leaving, with confirm, cancel and a toggle
 * area. The constructor inflates back_confirm_layout into the window and wires all three areas to
 * onClick. Confirm and cancel each notify the callback and then hide the dialog; the toggle flips
 * a flag, updates its image and reports the new state without closing. setCallback must be called
 * before any click or back press, because the callback is used without a null check.
 */
package us.renbenix.april.module.edit.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import us.renbenix.april.module.R;

public class BackConfirmDialog extends Dialog implements View.OnClickListener {

    private BackConfirmCallback callback;

    /**
     * Starts false and flips on each toggle click; hide() does not reset it, so the state carries
     * over to the next show.
     */
    private boolean disabled = false;

    private Window window;
    private Context context;
    private View contentView;

    private View confirmView;
    private View cancelView;
    private View disableView;

    private ImageView disableImage;

    public BackConfirmDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.window = getWindow();

        // The content fills the window in both directions and is centred horizontally.
        FrameLayout.LayoutParams contentWrap = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentWrap.gravity = Gravity.CENTER_HORIZONTAL;
        // createContentView also stores contentView, so it must run before the findViewById calls
        // below.
        window.setContentView(createContentView(), contentWrap);

        confirmView = contentView.findViewById(R.id.fl_confirm);
        confirmView.setOnClickListener(this);

        cancelView = contentView.findViewById(R.id.fl_cancel);
        cancelView.setOnClickListener(this);

        disableView = contentView.findViewById(R.id.fl_disable);
        disableView.setOnClickListener(this);

        disableImage = (ImageView) contentView.findViewById(R.id.disable_image);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_confirm) {
            // The callback runs before hide(), so it sees the dialog still showing.
            callback.onConfirm();
            hide();
        } else if (id == R.id.fl_cancel) {
            callback.onCancel();
            hide();
        } else if (id == R.id.fl_disable) {
            disabled = !disabled;
            updateDisableImage();
            callback.onDisableToggled(disabled);
        }
    }

    @Override
    public void onBackPressed() {
        // Dialog's default back handling cancels the dialog when it is cancelable; the callback is
        // notified afterwards.
        super.onBackPressed();
        callback.onBackKeyPressed();
    }

    public void setCallback(BackConfirmCallback callback) {
        this.callback = callback;
    }

    /**
     * The window is sized after show(), taking the display's full pixel width and height.
     */
    public void showFullScreen() {
        show();

        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        window.setAttributes(lp);
    }

    private View createContentView() {
        // Inflated with a null root, so the XML root's layout params are not applied; the wrapping
        // params passed in init are used instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.back_confirm_layout, null);
        return contentView;
    }

    private void updateDisableImage() {
        if (disabled) {
            // Only the disabled state shows an image; toggling back clears the image entirely.
            disableImage.setImageResource(R.drawable.splice_back_disable);
        } else {
            disableImage.setImageBitmap(null);
        }
    }

    public static interface BackConfirmCallback {

        public void onConfirm();

        public void onDisableToggled(boolean disabled);

        public void onCancel();

        public void onBackKeyPressed();
    }
}
