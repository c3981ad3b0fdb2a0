/*
 * Runs the edit page screen: it inflates the edit layout, builds an edit page controller and a
 * toolbar presenter, and drives the controller's animations from the screen lifecycle callbacks.
 * Each animation started here is preceded by retain(), and the matching release() is called from
 * that animation's end listener. On show, the menu-bar animation and the enter animator finish
 * separately, and each selects its own key on showHub; the hub's callback, showCallback, resets
 * the replace layout, calls the controller's onShow() and releases. While the screen is shown,
 * keyboardObserver on AppBus pairs retain() and release() with keyboard show and hide events.
 */
package us.renbenix.april.module.edit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.Observable;
import java.util.Observer;

import us.renbenix.april.appbase.common.AnimationEndListener;
import us.renbenix.april.appbase.common.CallbackHub;
import us.renbenix.april.appbase.event.AppBus;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.screen.BaseScreen;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.KeyboardActivity;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.intent.IntentManager;
import us.renbenix.april.module.edit.page.DefaultEditPageController;
import us.renbenix.april.module.edit.page.EditPageController;
import us.renbenix.april.module.edit.toolbar.ToolbarPresenter;
import us.renbenix.april.module.edit.toolbar.ToolbarPresenterImpl;
import us.renbenix.april.module.edit.view.widget.ReplaceLayout;
import us.renbenix.april.module.share.ShareHost;
import us.renbenix.common.log.Logger;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;

public class EditView extends BaseScreen implements ShareableView {
    protected EditPageController editPresenter;
    protected ToolbarPresenter toolbarPresenter;
    private CallbackHub showHub;

    /**
     * Added to AppBus in onAfterShow and removed in onHide, so it only reacts while the screen is
     * shown. A show event calls retain(), a hide event calls release(), and any other data is
     * ignored.
     */
    private Observer keyboardObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (data instanceof KeyboardActivity.KeyboardShowEvent) {
                retain();
            }

            if (data instanceof KeyboardActivity.KeyboardHideEvent) {
                release();
            }
        }
    };

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, ScreenParams params) {
        // Inflated with attachToRoot false, so the returned view is the layout's root and not the
        // container.
        View view = inflater.inflate(R.layout.edit_layout, container, false);
        initEditor(view, params);
        return view;
    }

    /**
     * Builds a new ShareHost on every call and passes params through to the host unchanged;
     * TemplateEditView overrides this to use its own host.
     */
    public void share(ScreenParams params) {
        ShareHost shareHost = new ShareHost();
        getHost().startShare(shareHost, params);
    }

    @Override
    public void onPreResume() {
        super.onPreResume();
        retain();
        editPresenter.showRootAnimation(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                release();
            }
        });
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        // The matching release() is in showCallback, the callback of showHub. The enter
        // animator selects key 1 and the menu-bar animation selects key 0, and both keys are
        // registered in initShowHub.
        retain();
        editPresenter.onEnterAnimator(animatorEndListener);

        // Both branches report to the same animationEndListener, so key 0 is selected whether the
        // bars expand (RTL) or are shown.
        if (RtlUtils.isRtlLayout()) {
            editPresenter.expandMenuBars(animationEndListener);
        } else {
            editPresenter.showMenuBars(animationEndListener);
        }
    }

    @Override
    public void onAfterShow() {
        super.onAfterShow();
        editPresenter.showKeyboard();

        AppBus.getInstance().addObserver(keyboardObserver);
        Logger.info("EditModule :onResumeView:");
    }

    @Override
    public void onHide() {
        super.onHide();
        editPresenter.hideKeyboard();

        AppBus.getInstance().deleteObserver(keyboardObserver);
        Logger.info("EditModule :onPauseView:");
    }

    @Override
    public void onBackgrounded() {
        super.onBackgrounded();
        retain();
        editPresenter.hideRootAnimation(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                release();
            }
        });
        Logger.info("EditModule :onIdleView:");
    }

    @Override
    public void onStop() {
        // For a third-party invocation the whole stop sequence is skipped, including
        // super.onStop() and the exit animation.
        if (!IntentManager.navigationType.isThirdInvoke()) {
            super.onStop();
            // Held until the exit animator ends; its listener calls the controller's onHide()
            // before release(). The menu-bar calls below take no listener, so they never release.
            retain();
            if (RtlUtils.isRtlLayout()) {
                editPresenter.collapseMenuBars();
            } else {
                editPresenter.hideMenuBars();
            }

            editPresenter.onExitAnimator(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    editPresenter.onHide();
                    release();
                }
            });
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Releases the toolbar presenter that initEditor bound to this screen.
        toolbarPresenter.release();
    }

    @Override
    public long getExitDelay() {
        // Twice the switch animator resource, e.g. a resource value of 300 gives 600.
        return getActivity().getResources().getInteger(R.integer.switch_animator_time) * 2;
    }

    /**
     * Passed to showMenuBars or expandMenuBars in onBeforeShow; selects key 0 on showHub.
     */
    private Animation.AnimationListener animationEndListener = new AnimationEndListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            showHub.select(0);
        }
    };

    /**
     * Passed to onEnterAnimator in onBeforeShow; selects key 1 on showHub.
     */
    private Animator.AnimatorListener animatorEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            showHub.select(1);
        }
    };

    /**
     * Subclasses override this to build a different controller. They must still call initShowHub(),
     * since the show listeners select on showHub.
     */
    protected void initEditor(View view, ScreenParams params) {
        PGEditCoreAPI sdk = getHost().getEditCoreApi();

        editPresenter = new DefaultEditPageController(this);
        editPresenter.setEditCoreApi(sdk);
        editPresenter.initViews(view, params);

        toolbarPresenter = new ToolbarPresenterImpl(getActivity());
        toolbarPresenter.bind(this);

        // Called last, so showHub exists before onBeforeShow starts the animations whose listeners
        // select on it.
        initShowHub();
    }

    /**
     * Replaces any earlier hub with a new one, registers keys 0 and 1 and installs showCallback.
     */
    public void initShowHub() {
        showHub = new CallbackHub();
        showHub.add(0);
        showHub.add(1);
        showHub.setCallback(showCallback);
    }

    @Override
    public boolean isInterceptingBack() {
        // Back is intercepted exactly when the controller's closeMenus() returns true.
        return editPresenter.closeMenus();
    }

    /**
     * Finds the ReplaceLayout by id in the screen's view and resets it before the controller's
     * onShow(); the final release() balances the retain() in onBeforeShow.
     */
    private CallbackHub.Callback showCallback = new CallbackHub.Callback() {
        @Override
        public void call() {
            ReplaceLayout replaceLayout = AppEnvironment.findView(getView(), R.id.edit_replace);
            replaceLayout.reset();
            editPresenter.onShow();
            release();
        }
    };
}
