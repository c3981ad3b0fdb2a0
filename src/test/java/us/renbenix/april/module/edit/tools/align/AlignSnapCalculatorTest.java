/*
 * Feeds a run of horizontal drags to AlignSnapCalculator and records each listener call as a
 * string, checking free movement, snapping to a neighbour's edge and breaking loose. The moving
 * rect is 100 by 100 at the left edge and the single neighbour spans x 300 to 400, both inside a
 * 1000 by 1000 area.
 */
package us.renbenix.april.module.edit.tools.align;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.renbenix.april.module.jigsaw.data.align.AlignRectSet;
import us.renbenix.april.module.jigsaw.data.align.AlignSuckListener;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlignSnapCalculatorTest {

    @Test
    public void dragSnapsToANeighbourEdgeAndBreaksFreePastTheThreshold() {
        final List<String> events = new ArrayList<>();
        AlignSnapCalculator calculator = new AlignSnapCalculator(RuntimeEnvironment.getApplication());
        calculator.setAlignListener(new AlignSuckListener() {
            @Override
            public void onSuck(AlignSuckData alignData) {
                events.add("suck " + alignData.getHitType() + " " + alignData.getPosition() + " " + alignData.isHorizontal());
            }

            @Override
            public void onRelease(boolean horizontal, float delta) {
                events.add("release " + horizontal + " " + delta);
            }

            @Override
            public void onMove(float delta, boolean horizontal) {
                events.add("move " + delta + " " + horizontal);
            }
        });
        calculator.setRects(new AlignRectSet(Collections.singletonList(new Rect(300, 0, 400, 100)),
                new Rect(0, 0, 100, 100), new Rect(0, 0, 1000, 1000), 0, 0), 1000, 1000);

        // The 50-pixel drag is reported as a free move. The 195-pixel drag then snaps as a Right
        // hit at 300.
        calculator.onDrag(50, 0);
        calculator.onDrag(195, 0);
        // The three 10-pixel drags together yield one release with delta 16 and no move events, so
        // small drags are held back while stuck.
        calculator.onDrag(10, 0);
        calculator.onDrag(10, 0);
        calculator.onDrag(10, 0);

        assertEquals("move 50.0 true", events.get(0));
        assertEquals("suck Right 300 true", events.get(1));
        assertEquals("release true 16.0", events.get(2));
        assertEquals(3, events.size());

        calculator.onDrag(195, 0);
        assertEquals("suck Right 300 true", events.get(3));
        // Setting the rects again clears the stuck state, so the next 5-pixel drag comes through
        // as a plain move.
        calculator.setRects(new AlignRectSet(Collections.singletonList(new Rect(300, 0, 400, 100)),
                new Rect(0, 0, 100, 100), new Rect(0, 0, 1000, 1000), 0, 0), 1000, 1000);
        calculator.onDrag(5, 0);
        assertEquals("move 5.0 true", events.get(4));
    }
}
