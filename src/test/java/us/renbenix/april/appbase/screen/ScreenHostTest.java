/*
 * Drives a ScreenHost through a sequence: opening two screens, a back press while held, an
 * intercepted back, and finishing with result params. A final back empties the stack and finishes
 * the activity. Every LoggingScreen writes its lifecycle callbacks to one shared log, so the order
 * across both screens can be asserted as a single list.
 */
package us.renbenix.april.appbase.screen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.renbenix.april.appbase.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreenHostTest {

    /**
     * Records each callback as name.event. holdOnShow makes the screen retain itself in
     * onBeforeShow, and interceptBacks counts the back presses it will swallow.
     */
    static class LoggingScreen extends BaseScreen {
        final String name;
        final List<String> log;
        boolean holdOnShow;
        int interceptBacks;
        ScreenParams changed;

        LoggingScreen(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup container, ScreenParams params) {
            return new FrameLayout(getContext());
        }

        @Override
        public void onBeforeShow() {
            log.add(name + ".beforeShow");
            if (holdOnShow) {
                retain();
            }
        }

        @Override
        public void onAfterShow() {
            log.add(name + ".afterShow");
        }

        @Override
        public void onPreResume() {
            log.add(name + ".preResume");
        }

        @Override
        public void onBackgrounded() {
            log.add(name + ".backgrounded");
        }

        @Override
        public void onHide() {
            log.add(name + ".hide");
        }

        @Override
        public void onStop() {
            log.add(name + ".stop");
        }

        @Override
        public void onRelease() {
            log.add(name + ".release");
        }

        @Override
        public void onParamsChanged(ScreenParams params) {
            changed = params;
            log.add(name + ".paramsChanged");
        }

        @Override
        public boolean isInterceptingBack() {
            // Post-decrement: starting from 1, the first call returns true and leaves 0, and later
            // calls return false.
            return interceptBacks-- > 0;
        }
    }

    @Test
    public void opensScreensHandsParamsBackAndPopsOnBack() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ScreenHost host = activity.getScreenHost();
        List<String> log = new ArrayList<>();

        LoggingScreen first = new LoggingScreen("first", log);
        host.open(first, null);
        assertTrue(first.isTop());

        LoggingScreen second = new LoggingScreen("second", log);
        second.holdOnShow = true;
        second.interceptBacks = 1;
        ScreenParams params = new ScreenParams();
        params.put("photo", "content://media/1");
        host.open(second, params);
        assertSame(activity, second.getActivity());
        assertEquals("content://media/1", second.getParams().get("photo"));
        ViewGroup container = (ViewGroup) second.getView().getParent();
        // Opening second does not remove first's view; both sit in the same container.
        assertEquals(2, container.getChildCount());

        // Held after onBeforeShow: no after-show step and back presses are ignored until release.
        activity.onBackPressed();
        assertTrue(second.isTop());
        second.release();
        activity.onBackPressed();
        // Once released, the screen consumes its one intercepted back, so it stays on top.
        assertTrue("the screen handled this back itself", second.isTop());

        ScreenParams result = new ScreenParams();
        result.put("picked", 7);
        // Params set before finishSelf are handed to first through onParamsChanged, here picked =
        // 7.
        second.setPendingParams(result);
        second.finishSelf();
        assertTrue(first.isTop());
        assertEquals(7, first.changed.get("picked"));
        // The popped view is still attached right after finishSelf. Its removal is posted and
        // happens only once the main looper idles.
        assertEquals(2, container.getChildCount());
        ShadowLooper.idleMainLooper();
        assertEquals(1, container.getChildCount());
        // first is hidden and backgrounded before second shows. second is hidden and stopped
        // before first gets its params, resumes and shows, and second's release comes last.
        assertEquals(Arrays.asList("first.beforeShow", "first.afterShow",
                "first.hide", "first.backgrounded", "second.beforeShow", "second.afterShow",
                "second.hide", "second.stop", "first.paramsChanged", "first.preResume", "first.afterShow",
                "second.release"), log);

        // Back on the last screen pops it, leaves no top screen and no views, and finishes the
        // activity.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(host.getTopScreen());
        assertEquals(0, container.getChildCount());
        assertTrue(activity.isFinishing());
    }
}
