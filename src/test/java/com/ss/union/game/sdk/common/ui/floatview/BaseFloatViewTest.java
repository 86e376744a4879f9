/*
 * Robolectric tests that drive BaseFloatView through the example's SquareFloatView. They check the
 * window attributes its root was last given, whether the root is registered with the shadow window
 * manager, and the saved position. Touches go straight into the root view, and queued or delayed
 * work runs only when a test idles the main looper, sometimes for a set time to step through a
 * delay.
 */
package com.ss.union.game.sdk.common.ui.floatview;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static example.FloatViewExample.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import example.FloatViewExample.PrintingState;
import example.FloatViewExample.SquareFloatView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * Drives BaseFloatView as a subclass does, on a 320x470 px screen at density 1, with the example's
 * 100x100 px view.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFloatViewTest {

    private ActivityController<Activity> mController;
    private SquareFloatView mView;

    @Before
    public void setUp() {
        mController = Robolectric.buildActivity(Activity.class).setup();
        mView = new SquareFloatView();
    }

    private void show(SquareFloatView view) {
        view.show(mController.get());
        // Runs whatever showing queued on the main looper without moving the clock.
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The attributes the window manager was last handed.
     */
    private WindowManager.LayoutParams window() {
        return mView.getRootView().getViewRootImpl().mWindowAttributes;
    }

    private boolean inWindowManager() {
        // Robolectric's shadow records the views added to this activity's window manager, so being
        // in that list means the float view is on screen.
        ShadowWindowManagerImpl wm = Shadow.extract(mController.get().getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews().contains(mView.getRootView());
    }

    /**
     * Starts on the content, whose window-local and raw coordinates agree here.
     */
    private void drag(int dx, int dy) {
        View root = mView.getRootView();
        // Moves in two steps, as a finger would. With no offset the gesture never leaves the slop,
        // so it is a tap on the content.
        touch(root, ACTION_DOWN, 50, 50);
        touch(root, ACTION_MOVE, 50 + dx / 2, 50 + dy / 2);
        touch(root, ACTION_MOVE, 50 + dx, 50 + dy);
        touch(root, ACTION_UP, 50 + dx, 50 + dy);
    }

    @Test
    public void showsAtTheRightEdgeAThirdDown() {
        show(mView);

        assertTrue(inWindowManager());
        assertEquals(212, window().x);
        assertEquals(106, window().y);
    }

    @Test
    public void dragMovesTheWindowAsFarAsTheFingerAndClicksNothing() {
        show(mView);
        // Counts clicks on the content, the root's only child, to show that a drag swallows the
        // click.
        int[] clicks = {0};
        ((ViewGroup) mView.getRootView()).getChildAt(0).setOnClickListener(v -> clicks[0]++);

        drag(-50, 40);
        idle(0);
        // 212 - 50 = 162 and 106 + 40 = 146, so the window moves exactly as far as the finger.
        assertEquals(162, window().x);
        assertEquals(146, window().y);
        assertEquals(0, clicks[0]);

        drag(0, 0);
        idle(0);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void hideHalfSlidesRightFromTheRightHalfAfterSavingThePosition() {
        show(mView);

        mView.hideHalf(0);
        idle(500);

        PrintingState state = (PrintingState) mView.mFloatViewState;
        assertEquals(212, state.mSavedX);
        assertEquals(106, state.mSavedY);
        // 270 = 320 - 50, which leaves 50 of the view's 100 px on screen at the right edge.
        assertEquals(270, window().x);
    }

    @Test
    public void hideHalfAfterDelayTimeSlidesLeftFromTheLeftHalfUnlessTouched() {
        show(mView);
        // The window ends at x 112, which the view treats as the left half.
        drag(-100, 0);

        mView.hideHalfAfterDelayTime();
        idle(1000);
        // A down at 1000 ms cancels the pending slide, so 2000 ms later the window still sits at
        // 112.
        touch(mView.getRootView(), ACTION_DOWN, 100, 100);
        idle(2000);
        assertEquals(112, window().x);

        mView.hideHalfAfterDelayTime();
        // At 1999 ms the window has not moved. By 2499 ms it has slid to -50, half the view past
        // the left edge.
        idle(1999);
        assertEquals(112, window().x);
        idle(500);
        assertEquals(-50, window().x);
    }

    @Test
    public void followsTheActivityAndLeavesWithIt() {
        StringBuilder events = new StringBuilder();
        mView = new SquareFloatView() {
            @Override
            public void onResumed() {
                events.append("resumed ");
            }

            @Override
            public void onPaused() {
                events.append("paused ");
            }
        };
        show(mView);
        mController.pause().resume();
        assertEquals("paused resumed ", events.toString());

        // Application keeps its lifecycle callbacks in this private list, so its size shows
        // whether the view removed its own.
        List<?> callbacks = ReflectionHelpers.getField(mController.get().getApplication(), "mActivityLifecycleCallbacks");
        int registered = callbacks.size();
        // Destroying the activity takes the root out of the window manager and removes exactly one
        // callback.
        mController.pause().stop().destroy();
        assertFalse(inWindowManager());
        assertEquals(registered - 1, callbacks.size());
    }

    @Test
    public void slideDisabledKeepsTheWindowInPlace() {
        show(mView);

        // With sliding off, the same drag leaves the window at 212. Turned back on, the drag moves
        // it 50 px left again.
        mView.setSlideEnabled(false);
        drag(-50, 40);
        assertEquals(212, window().x);

        mView.setSlideEnabled(true);
        drag(-50, 40);
        assertEquals(162, window().x);
    }

    @Test
    public void detachAndAttachTakeTheViewOutAndBack() {
        show(mView);

        mView.detachView();
        assertFalse(inWindowManager());

        mView.attachView();
        assertTrue(inWindowManager());
    }
}
