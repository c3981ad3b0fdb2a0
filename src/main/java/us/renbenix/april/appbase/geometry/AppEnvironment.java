package us.renbenix.april.appbase.geometry;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Random;

/**
 * The application context and the screen metrics, read once at start.
 */
public class AppEnvironment {
    private static final AppEnvironment instance = new AppEnvironment();
    private final Random random = new Random();
    private Context appContext;

    private AppEnvironment() {
    }

    public static AppEnvironment getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getAppContext() {
        return appContext;
    }

    public Context getContext() {
        return appContext;
    }

    private Resources getResources() {
        return appContext.getResources();
    }

    public int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public int getDimensionPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public int getDimension(int id) {
        return (int) getResources().getDimension(id);
    }

    public int getInteger(int id) {
        return getResources().getInteger(id);
    }

    public int getColor(int id) {
        return getResources().getColor(id);
    }

    public String getString(int id) {
        return getResources().getString(id);
    }

    public Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    public Drawable getTintedDrawable(int drawableId, int colorListId) {
        Drawable drawable = DrawableCompat.wrap(getDrawable(drawableId).mutate());
        ColorStateList colors = getResources().getColorStateList(colorListId);
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }

    public int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, appContext.getPackageName());
    }

    public float randomFloat(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    public static View findView(View root, int id) {
        return root == null ? null : root.findViewById(id);
    }

    public static View findViewById(View root, int id) {
        return findView(root, id);
    }
}
