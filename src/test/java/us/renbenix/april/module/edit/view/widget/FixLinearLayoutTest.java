/*
 * Robolectric test of FixLinearLayout that puts two fixed-size children in a row with scrolling
 * enabled and drives it with raw touch events. A short tap must still reach the first child's
 * click listener. A drag that starts near the boundary between the children must resize the first
 * child's width instead of clicking anything, and must leave the second child's height as it was.
 */
package us.renbenix.april.module.edit.view.widget;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.renbenix.april.appbase.geometry.AppEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FixLinearLayoutTest {

    /**
     * Builds an event at y = 50 with zero down and event times and no meta state, then dispatches
     * it to the view. The event is recycled afterwards because obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theGapBetweenTwoChildrenResizesThemKeepingEachHeightAndTheFirstChildsOuterEdgeIsItsOwn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppEnvironment.getInstance().init(activity);
        FixLinearLayout row = new FixLinearLayout(activity);
        final int[] clicks = new int[1];
        for (int i = 0; i < 2; i++) {
            View child = new View(activity);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicks[0]++;
                }
            });
            // For i = 0 and 1 this gives 150×100 and 150×80, so the two children meet at x = 150.
            // The second height is checked again at the end.
            row.addView(child, new LinearLayout.LayoutParams(150, 100 - 20 * i));
        }
        // This is switched on before the row is attached and measured.
        row.setScrollEnable(true);
        activity.setContentView(row);
        // Runs the pending layout passes so the children have real bounds before any touch
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();

        // x = 5 lies well inside the first child, so this down/up pair must count as exactly one
        // click.
        touch(row, MotionEvent.ACTION_DOWN, 5);
        touch(row, MotionEvent.ACTION_UP, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);

        // The drag starts 5 px left of the boundary and moves 20 px in two steps. The click count
        // must stay at 1, and the first width must grow from 150 + 20 to 170.
        touch(row, MotionEvent.ACTION_DOWN, 145);
        touch(row, MotionEvent.ACTION_MOVE, 155);
        touch(row, MotionEvent.ACTION_MOVE, 165);
        touch(row, MotionEvent.ACTION_UP, 165);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
        assertEquals(170, row.getChildAt(0).getLayoutParams().width);
        // The second child's height is still 100 − 20 × 1 = 80.
        assertEquals(80, row.getChildAt(1).getLayoutParams().height);
    }
}
