/*
 * Robolectric tests with native graphics check single jigsaw cell views on their own, with no
 * table: splice photo slots, zoomable text, text-shaped photo frames and auto-sized text. setUp
 * puts a green 200 by 100 photo into ImageCache under one URI. Each test builds its view directly
 * and measures and lays it out by hand where sizes matter. It then sends touches, calls operations
 * or draws the view into a bitmap and checks the result.
 */
package us.renbenix.april.module.jigsaw.view;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.bitmap.PhotoSnapshot;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.item.PosterTextPhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.SplicePhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.TextItemData;
import us.renbenix.april.module.jigsaw.operation.FrameOperable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawCellViewsTest {
    private static final Uri PHOTO = Uri.parse("file:///photo.jpg");
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(context);
        // Green 200 by 100 bitmap; the shape test expects this colour inside the text shape.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // ImageCache is a singleton, so it is cleared before this test's photo is added.
        ImageCache.getInstance().clearQuietly();
        ImageCache.getInstance().addData(new PhotoSnapshot(PHOTO, bitmap));
    }

    private JigsawSpliceFrameImageView spliceSlot() {
        SplicePhotoItemData data = new SplicePhotoItemData();
        data.setUri(PHOTO);
        // The top half of a 200 px square table, so the slot is 200 by 100, the size it is
        // measured and laid out at below.
        data.setRectF(new RectF(0, 0, 1, 0.5f));
        View slot = JigsawItemViewMaker.create(context, 200, 200).createSpliceView(data, new FrameLayout.LayoutParams(0, 0));
        // A view with no parent is never measured or laid out for it, so both are done by hand
        // with EXACTLY specs.
        slot.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        slot.layout(0, 0, 200, 100);
        return (JigsawSpliceFrameImageView) slot;
    }

    private static void tap(View view) {
        // A press and a release 10 ms apart at (50, 50), inside the 200 by 100 slot, with no
        // movement in between.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void aSpliceSlotTapAsksTheLevelListenerBeforeItsClickListener() {
        JigsawSpliceFrameImageView slot = spliceSlot();
        final View[] clicked = new View[1];
        // Shared with the listener so the same slot can be tapped once with the level listener
        // taking the tap and once without.
        final boolean[] levelTaken = {true};
        slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        });
        slot.setOnClickLevelListener(new ImageItemView.ClickLevelListener() {
            @Override
            public boolean onLevelUp(ImageItemView imageView) {
                return levelTaken[0];
            }

            @Override
            public boolean onLevelDown(ImageItemView imageView) {
                return levelTaken[0];
            }
        });

        // While onLevelUp and onLevelDown return true, the tap ends there and the click listener
        // is not called; once they return false, the same tap reaches onClick with the slot.
        tap(slot);
        assertEquals(null, clicked[0]);
        levelTaken[0] = false;
        tap(slot);
        assertSame(slot, clicked[0]);
    }

    @Test
    public void mirrorAndTurnFlipTheSlotPhoto() {
        JigsawSpliceFrameImageView slot = spliceSlot();
        float[] corner = {0, 0};
        // Where the photo's (0, 0) lands before any flip, the reference point for both checks.
        slot.getCurrentMatrix().mapPoints(corner);

        ((FrameOperable) slot).mirror();
        float[] mirrored = {0, 0};
        slot.getCurrentMatrix().mapPoints(mirrored);
        // Mirroring reflects across the 200 px width, so x becomes 200 minus the old x, and the
        // item data records the mirror flag.
        assertEquals(200 - corner[0], mirrored[0], 0.5f);
        assertTrue(((SplicePhotoItemData) slot.getJigsawItemData()).isMirror());

        ((FrameOperable) slot).turn();
        float[] turned = {0, 0};
        slot.getCurrentMatrix().mapPoints(turned);
        // Turning reflects across the 100 px height, so y becomes 100 minus the old y.
        assertEquals(100 - corner[1], turned[1], 0.5f);
    }

    @Test
    public void zoomTextSettersKeepTheOtherParts() {
        JigsawZoomTextView textView = new JigsawZoomTextView(context);
        textView.setTranslateX(10);
        // Setting Y after X keeps X, so the matrix moves the origin to (10, 20).
        textView.setTranslateY(20);
        float[] origin = {0, 0};
        textView.getMatrix().mapPoints(origin);
        assertEquals(10f, origin[0], 0.01f);
        assertEquals(20f, origin[1], 0.01f);
    }

    /**
     * Builds one event with a finger for each x, pointer ids 0, 1 and so on by index, all at y 300
     * with pressure and size 1.
     */
    private static MotionEvent fingers(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPinchOnAZoomTextGrowsIt() {
        JigsawZoomTextView textView = new JigsawZoomTextView(context);
        textView.setTranslateX(300);
        textView.setTranslateY(300);

        textView.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 300));
        // The second finger goes down as pointer index 1, encoded with ACTION_POINTER_INDEX_SHIFT,
        // at x 500, 200 px from the first.
        textView.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 500));
        // Ten moves walk the second finger from 520 to 700, spreading the fingers from 200 to 400
        // px; the text size must end above 40, and the assertion message prints the actual size on
        // failure.
        for (int x = 520; x <= 700; x += 20) {
            textView.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 300, x));
        }

        assertTrue(String.valueOf(textView.getTextSize()), textView.getTextSize() > 40);
    }

    @Test
    public void aTextShapedPhotoDrawsIntoAFreshCanvas() {
        PosterTextPhotoItemData data = new PosterTextPhotoItemData();
        data.setUri(PHOTO);
        JigsawTextFrameImageView frame = new JigsawTextFrameImageView(context);
        frame.setJigsawItemData(data);
        // The photo is shown in a 100 by 100 rect, matching the size the frame is measured and
        // laid out at.
        frame.setImageData(new Rect(0, 0, 100, 100), ImageCache.getInstance().getDiskBitmap(PHOTO), false, null, true);
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 100, 100);
        frame.setShapeText("IX");

        // Drawing the first child into a fresh canvas shows the photo only inside the shape: green
        // at the centre and fully transparent at x 2, near the left edge.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        frame.getChildAt(0).draw(new Canvas(bitmap));
        // setShapeText also stores the text in the item data.
        assertEquals("IX", data.getText());
        assertEquals(Color.GREEN, bitmap.getPixel(50, 50));
        assertEquals(0, bitmap.getPixel(2, 50));
    }

    @Test
    public void multiLineTextFitsByTheWidthOfItsLongestLine() {
        TextItemData data = new TextItemData();
        data.setContent("ab\ncd");
        data.setSizeRate(0.05f);
        JigsawTextView textView = new JigsawTextView(context);
        textView.setUseFillText(false);
        // Fill text is turned off before fitting, and 40 is the figure the expected size below
        // scales to.
        textView.adjustTextSize(1000, 1000, data, 1000, 40);

        Paint paint = new Paint(textView.getTextView().getPaint());
        paint.setTextSize(50);
        Rect bounds = new Rect();
        // Measures both lines at size 50; dividing by the 4 visible letters and multiplying by 2
        // estimates the width of one two-letter line, the longest.
        paint.getTextBounds("ab\ncd", 0, 5, bounds);
        float longest = bounds.width() / 4f * 2;
        assertEquals(50 * 40 / longest * 0.9f, textView.getTextView().getTextSize(), 0.01f);
        assertFalse(textView.getTextView().getTextSize() == 0);
    }
}
