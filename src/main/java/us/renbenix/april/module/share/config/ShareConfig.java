/*
 * Narrows the share manager's full target list to the targets this device can use. A target is
 * kept if its package name is empty or its app is installed. init builds the list once and swaps
 * it in whole, and getTargets returns an empty list until init has run.
 */
package us.renbenix.april.module.share.config;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppTools;
import us.renbenix.share.core.PGShareManager;

/**
 * The share targets this device can use: those whose app is installed, and the system chooser.
 */
public class ShareConfig {
    private static final ShareConfig instance = new ShareConfig();
    /**
     * Declared volatile so that a list built by init on one thread is seen by readers on another
     * thread. The list is replaced whole and never edited.
     */
    private volatile List<PGShareManager.ShareTarget> targets = Collections.emptyList();

    public static ShareConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        List<PGShareManager.ShareTarget> list = new ArrayList<>();
        for (PGShareManager.ShareTarget target : PGShareManager.getInstance().getTargets()) {
            if (TextUtils.isEmpty(target.packageName) || AppTools.isAppInstalled(context, target.packageName)) {
                list.add(target);
            }
        }
        // The unmodifiable wrapper stops callers from changing the shared list. A second init call
        // replaces the list rather than adding to it.
        targets = Collections.unmodifiableList(list);
    }

    public List<PGShareManager.ShareTarget> getTargets() {
        return targets;
    }
}
