/*
 * Static facade that hides right-to-left layout differences behind one of two strategies, chosen
 * by SDK level. init must run first: it keeps the context, reads the current layout direction and
 * picks the strategy, which the margin, padding, mirror and reset methods then call through. Only
 * updateLayoutDirection refreshes the cached direction, and it leaves the chosen strategy in
 * place.
 */
package us.renbenix.april.appbase.geometry;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class RtlUtils {

    private static RtlStrategy impl;
    private static Context appContext;
    /**
     * Cached layout direction; always false below API 17.
     */
    private static boolean isRtl;

    public static void init(Context context) {
        appContext = context;
        selectImpl();
    }

    private static void selectImpl() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Configuration exposes layout direction only from API 17, so older devices are
            // treated as left-to-right.
            isRtl = appContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            impl = new Api17RtlStrategy();
        } else {
            isRtl = false;
            impl = new LegacyRtlStrategy();
        }
    }

    /**
     * Call with the new Configuration on a configuration change; only the cached flag changes, so
     * mirrorX follows the new direction without another init.
     */
    public static void updateLayoutDirection(Configuration newConfig) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isRtl = newConfig.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } else {
            isRtl = false;
        }
    }

    public static boolean isRtlLayout() {
        return isRtl;
    }

    public static void setMarginStart(ViewGroup.MarginLayoutParams params, int margin) {
        impl.setMarginStart(params, margin);
    }

    public static void setMarginEnd(ViewGroup.MarginLayoutParams params, int margin) {
        impl.setMarginEnd(params, margin);
    }

    /**
     * Negates x in right-to-left layouts on API 17 and above, so 30 becomes -30; on older devices
     * x is returned unchanged.
     */
    public static int mirrorX(int destX) {
        return impl.mirror(destX, isRtl);
    }

    public static int getMarginStart(ViewGroup.MarginLayoutParams lp) {
        return impl.getMarginStart(lp);
    }

    public static int getMarginEnd(ViewGroup.MarginLayoutParams lp) {
        return impl.getMarginEnd(lp);
    }

    public static int getPaddingStart(View v) {
        return impl.getPaddingStart(v);
    }

    public static int getPaddingEnd(View v) {
        return impl.getPaddingEnd(v);
    }

    public static void resetLayoutDirection(View view) {
        impl.resetLayoutDirection(view);
    }

    /**
     * Direction-specific operations; selectImpl chooses one instance, and every static call shares
     * it.
     */
    private static interface RtlStrategy {

        void setMarginStart(ViewGroup.MarginLayoutParams params, int margin);

        void setMarginEnd(ViewGroup.MarginLayoutParams params, int margin);

        int getMarginStart(ViewGroup.MarginLayoutParams params);

        int getMarginEnd(ViewGroup.MarginLayoutParams params);

        int getPaddingStart(View view);

        int getPaddingEnd(View view);

        int mirror(int destX, boolean isRtlLayout);

        public void resetLayoutDirection(View view);

    }

    /**
     * Delegates to the platform start/end APIs, which resolve against the layout direction.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static class Api17RtlStrategy implements RtlStrategy {

        @Override
        public void setMarginStart(ViewGroup.MarginLayoutParams params, int margin) {
            params.setMarginStart(margin);
        }

        @Override
        public void setMarginEnd(ViewGroup.MarginLayoutParams params, int margin) {
            params.setMarginEnd(margin);
        }

        @Override
        public int getMarginStart(ViewGroup.MarginLayoutParams params) {
            return params.getMarginStart();
        }

        @Override
        public int getMarginEnd(ViewGroup.MarginLayoutParams params) {
            return params.getMarginEnd();
        }

        @Override
        public int getPaddingStart(View view) {
            return view.getPaddingStart();
        }

        @Override
        public int getPaddingEnd(View view) {
            return view.getPaddingEnd();
        }

        @Override
        public int mirror(int destX, boolean isRtlLayout) {
            return isRtlLayout ? -destX : destX;
        }

        @Override
        public void resetLayoutDirection(View view) {
            // Forces left-to-right on the view, overriding any inherited direction.
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }


    }

    /**
     * Maps start to left and end to right, since older platforms lack start/end attributes.
     */
    private static class LegacyRtlStrategy implements RtlStrategy {

        @Override
        public void setMarginStart(ViewGroup.MarginLayoutParams params, int margin) {
            params.leftMargin = margin;
        }

        @Override
        public void setMarginEnd(ViewGroup.MarginLayoutParams params, int margin) {
            params.rightMargin = margin;
        }

        @Override
        public int getMarginStart(ViewGroup.MarginLayoutParams params) {
            return params.leftMargin;
        }

        @Override
        public int getMarginEnd(ViewGroup.MarginLayoutParams params) {
            return params.rightMargin;
        }

        @Override
        public int getPaddingStart(View view) {
            return view.getPaddingLeft();
        }

        @Override
        public int getPaddingEnd(View view) {
            return view.getPaddingRight();
        }

        @Override
        public void resetLayoutDirection(View view) {
            //do nothing
        }

        @Override
        public int mirror(int destX, boolean isRtlLayout) {
            return destX;//not support rtl, never mirror
        }
    }
}
