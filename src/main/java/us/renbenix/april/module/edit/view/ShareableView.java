/*
 * Lets an edit screen go on to sharing and leave through a confirmation. canShare and goBack are
 * default methods built on the four abstract ones, so an implementer only supplies share,
 * getContext, isTop and finishSelf. The setting read from EditTips decides whether goBack asks
 * first.
 */
package us.renbenix.april.module.edit.view;

import android.content.Context;

import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.edit.tips.EditTips;
import us.renbenix.april.module.edit.view.widget.BackConfirmDialog;

/**
 * A screen whose edit can go on to the share screen, and that asks before the edit is left.
 */
public interface ShareableView {

    void share(ScreenParams params);

    Context getContext();

    boolean isTop();

    void finishSelf();

    /**
     * Only the screen on top shares.
     */
    default boolean canShare() {
        return isTop();
    }

    /**
     * Leaves the screen once BackConfirmDialog is confirmed, or at once after its tick turned the
     * question off.
     */
    default void goBack() {
        // The context is kept in a final local so the callbacks below can use it.
        final Context context = getContext();
        if (EditTips.isBackConfirmDisabled(context)) {
            finishSelf();
            return;
        }
        // The dialog is made on every call that is not turned off, so each goBack shows a new one.
        BackConfirmDialog dialog = new BackConfirmDialog(context, R.style.BackConfirmDialog);
        dialog.setCallback(new BackConfirmDialog.BackConfirmCallback() {
            @Override
            public void onConfirm() {
                finishSelf();
            }

            @Override
            public void onDisableToggled(boolean disabled) {
                // The tick is saved each time it changes, not only on confirm, so a later cancel
                // keeps the new setting.
                EditTips.setBackConfirmDisabled(context, disabled);
            }

            // Cancel and the back key leave the screen in place, because finishSelf is not called.
            @Override
            public void onCancel() {
            }

            @Override
            public void onBackKeyPressed() {
            }
        });
        dialog.showFullScreen();
    }
}
