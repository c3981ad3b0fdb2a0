/*
 * Builds the share screen from share_site_layout and forwards top-bar and quality clicks to one
 * OnSiteListener, chosen by view id. Each target from ShareConfig gets an equal-width button. A
 * button is enabled only while a site path is set and no loading is in progress, and both the
 * loading calls and setSitePath recompute this. A target click reads the current path and content
 * at that moment, so later setSitePath or setShareContent calls change what the next share sends.
 */
package us.renbenix.april.module.share.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.ActivityToggleHandler;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.intent.IntentManager;
import us.renbenix.april.module.share.config.ShareConfig;
import us.renbenix.share.core.PGShareManager;

/**
 * The share site: a top bar to leave (back, home, back to the requesting app, posters) and a
 * bottom panel with the save state, the quality and a button for each share target. The targets
 * take the site picture once it is set.
 */
public class SiteLayout extends FrameLayout implements View.OnClickListener {

    public interface OnSiteListener {
        void onSiteBack();

        void onHome();

        void onQualityClick();

        void onApp();

        void onPoster();
    }

    public final Activity activity;
    private OnSiteListener listener;
    private final View backView;
    private final View contentView;
    private final TextView statusView;
    private final ProgressBar progressBar;
    private final Button qualityButton;
    private final LinearLayout targetsView;
    private String sitePath;
    private String shareContent;
    private boolean loading;

    public SiteLayout(Context context) {
        super(context);
        // The cast requires an Activity context; passing any other context throws a
        // ClassCastException here.
        activity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.share_site_layout, this, true);
        backView = AppEnvironment.findView(this, R.id.site_bar);
        contentView = AppEnvironment.findView(this, R.id.site_content);
        statusView = AppEnvironment.findView(this, R.id.site_status);
        progressBar = AppEnvironment.findView(this, R.id.site_progress);
        qualityButton = AppEnvironment.findView(this, R.id.site_quality);
        targetsView = AppEnvironment.findView(this, R.id.site_targets);
        findViewById(R.id.site_back).setOnClickListener(this);
        findViewById(R.id.site_home).setOnClickListener(this);
        findViewById(R.id.site_poster).setOnClickListener(this);
        View appButton = findViewById(R.id.site_app);
        appButton.setOnClickListener(this);
        // The back-to-app button is shown only if IntentManager holds a request when this layout
        // is built; this is not checked again later.
        appButton.setVisibility(IntentManager.getInstance().hasRequest() ? VISIBLE : GONE);
        qualityButton.setOnClickListener(this);
        // Targets are read only once, here, so ShareConfig.init must run before this layout is
        // built, or the row gets no buttons.
        for (final PGShareManager.ShareTarget target : ShareConfig.getInstance().getTargets()) {
            Button button = new Button(context);
            button.setText(target.key);
            button.setTag(target);
            // Buttons start disabled; enableTargets turns them on once a site path is set and no
            // load is running.
            button.setEnabled(false);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sitePath and shareContent are read when the button is clicked, not when it
                    // was made.
                    PGShareManager.getInstance().share(activity, target, sitePath, shareContent);
                }
            });
            // A width of 0 with weight 1 splits the row evenly between all the target buttons.
            targetsView.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Shows the stored quality's label right away; setSitePath refreshes it later.
        showQuality();
    }

    public void setOnSiteListener(OnSiteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Without a listener, every click here is dropped, including the quality button.
        if (listener == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.site_back) {
            listener.onSiteBack();
        } else if (id == R.id.site_home) {
            listener.onHome();
        } else if (id == R.id.site_app) {
            listener.onApp();
        } else if (id == R.id.site_poster) {
            listener.onPoster();
        } else if (id == R.id.site_quality) {
            listener.onQualityClick();
        }
    }

    public View getBackView() {
        return backView;
    }

    public View getContentView() {
        return contentView;
    }

    public void setSaved() {
        statusView.setText(R.string.share_saved);
    }

    public void showSaving() {
        statusView.setText(R.string.share_saving);
    }

    public void showSaveComplete() {
        statusView.setText(R.string.share_saved);
    }

    /**
     * The bar spins without a value until setProgress supplies one.
     */
    public void showLoading() {
        loading = true;
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(VISIBLE);
        // Because loading is now true, this turns every target button off.
        enableTargets();
    }

    public void hideLoading() {
        loading = false;
        progressBar.setVisibility(GONE);
        enableTargets();
    }

    public void setProgressText(String text) {
        statusView.setText(text);
    }

    /**
     * Switches the bar to a determinate value and shows it. The loading flag is not changed, so
     * the target buttons keep their current state.
     */
    public void setProgress(int progress) {
        progressBar.setIndeterminate(false);
        progressBar.setProgress(progress);
        progressBar.setVisibility(VISIBLE);
    }

    public void onUploadComplete() {
        statusView.setText(R.string.upload_done);
        // hideLoading clears the loading flag and enables the targets if a site path is set.
        hideLoading();
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setSitePath(String path) {
        sitePath = path;
        showQuality();
        // Enables the targets only when no load is running; a null or empty path keeps them
        // disabled.
        enableTargets();
    }

    private void showQuality() {
        // getDescribe returns a string resource id; its text fills the placeholder of the
        // share_quality format.
        String quality = getContext().getString(ActivityToggleHandler.getQuality(activity).getDescribe());
        qualityButton.setText(getContext().getString(R.string.share_quality, quality));
    }

    private void enableTargets() {
        boolean enabled = !loading && !TextUtils.isEmpty(sitePath);
        for (int i = 0; i < targetsView.getChildCount(); i++) {
            targetsView.getChildAt(i).setEnabled(enabled);
        }
    }
}
