/*
 * A process-wide singleton that holds the application context and answers resource, size and
 * random-number questions through it. It also offers static helpers for view lookup and on-screen
 * rects. init must run before any method that reads resources, because they all go through
 * appContext. The static scroll offset is shared state: setScrollOffset writes it and adjustRect
 * reads it, so rects adjusted before and after a scroll differ. The fixed limits for collage
 * photos, stickers and thumbnail size are constants here.
 */
package us.renbenix.april.appbase.geometry;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The application context and the screen metrics, read once at start.
 */
public class AppEnvironment {
    private static final AppEnvironment instance = new AppEnvironment();
    /**
     * Not given a seed, so randomFloat gives a different sequence on each run.
     */
    private final Random random = new Random();
    private static final int MAX_ITEM_COUNT = 9;
    private static final int MAX_STICKER_COUNT = 10;
    private static final int THUMBNAIL_SIZE_DP = 80;
    /**
     * Static and shared by every caller; both values are 0 until setScrollOffset runs.
     */
    private static int scrollX;
    private static int scrollY;
    private Context appContext;

    private AppEnvironment() {
    }

    public static AppEnvironment getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity passed in.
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
        // Rounds to the nearest pixel: 80 dp at density 2.75 is 220 px.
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
        // The cast truncates: a 10.7 px dimension gives 10, where getDimensionPixelSize would
        // round it to 11.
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
        // mutate gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(getDrawable(drawableId).mutate());
        ColorStateList colors = getResources().getColorStateList(colorListId);
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }

    public int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, appContext.getPackageName());
    }

    public float randomFloat(float min, float max) {
        // nextFloat lies in [0, 1), so the result lies in [min, max). With min 0.5, max 1.5 and
        // 0.25 drawn, it is 0.75.
        return min + random.nextFloat() * (max - min);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result.
        return root == null ? null : (T) root.findViewById(id);
    }

    public static View findViewById(View root, int id) {
        return findView(root, id);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The most photos a collage takes.
     */
    public int getItemCount() {
        return MAX_ITEM_COUNT;
    }

    public int getMaxStickerCount() {
        return MAX_STICKER_COUNT;
    }

    public int getThumbnailSize() {
        return dpToPx(THUMBNAIL_SIZE_DP);
    }

    /**
     * The scroll position of the scrolling table, which the rect helpers below follow.
     */
    public static void setScrollOffset(int x, int y) {
        scrollX = x;
        scrollY = y;
    }

    /**
     * Moves a rect of the visible area into table coordinates, by the scroll offset.
     */
    public static Rect adjustRect(Rect rect) {
        // Changes the rect passed in and returns that same object.
        rect.offset(scrollX, scrollY);
        return rect;
    }

    /**
     * The rects that lie in the area, or touch it.
     */
    public static List<Rect> transformRects(Rect area, List<Rect> rects) {
        List<Rect> result = new ArrayList<Rect>();
        for (Rect rect : rects) {
            // Rect.intersects uses strict comparisons, so a rect that only shares an edge with the
            // area is left out. The result holds the same Rect objects, not copies.
            if (Rect.intersects(area, rect)) {
                result.add(rect);
            }
        }
        return result;
    }

    /**
     * Moves the rect inside the screen, keeping its size where it fits.
     */
    public static void clampToScreen(Rect rect) {
        int width = getInstance().getScreenWidth();
        int height = getInstance().getScreenHeight();
        // Shifts right by the part past the left edge and left by the part past the right edge.
        // With width 1080, left -20 and right 200 becomes 0 to 220.
        rect.offset(Math.max(0, -rect.left) - Math.max(0, rect.right - width), 0);
        rect.offset(0, Math.max(0, -rect.top) - Math.max(0, rect.bottom - height));
        // A rect wider than the screen, say 0 to 1200, is first shifted to -120 to 1080, and this
        // intersect then cuts it to 0 to 1080.
        rect.intersect(0, 0, width, height);
    }

    public static Rect getVisibleRect(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    /**
     * The view's rect on screen, hidden parts included.
     */
    public static Rect getGlobalRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * The centre of the view on screen, with its scale.
     */
    public static float[] getCenterOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Adds half the scaled size to the on-screen position: x 100, width 200 and scaleX 1.5
        // give 250.
        return new float[]{location[0] + view.getWidth() * view.getScaleX() / 2f,
                location[1] + view.getHeight() * view.getScaleY() / 2f};
    }
}
