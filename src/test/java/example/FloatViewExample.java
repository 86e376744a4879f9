/*
 * Shows a floating view as a game SDK would, printing the window position after each step.
 * SquareFloatView is a minimal BaseFloatView subclass with 100x100 px content and a PrintingState
 * that echoes saved positions. Its show method makes the calls in order: attachIntent with the
 * activity, then onCreateView, then onViewCreated. The test then drags the view with raw touches,
 * lets the delayed edge slide run on an idled looper and destroys the activity.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.union.game.sdk.common.ui.floatview.BaseFloatView;
import com.ss.union.game.sdk.common.ui.floatview.FloatIntent;
import com.ss.union.game.sdk.common.ui.floatview.IFloatViewState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Shows a small floating view on an activity as a game SDK would, drags it, lets it slide to an
 * edge and destroys the activity: {@code mvn -B test -Dtest=FloatViewExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatViewExample {

    /**
     * Prints and keeps the position it is given.
     */
    public static class PrintingState implements IFloatViewState {
        /**
         * Public so that tests can read what hideHalf saved.
         */
        public int mSavedX;
        public int mSavedY;

        @Override
        public void saveX(int x) {
            System.out.println("state manager saved x " + (mSavedX = x));
        }

        @Override
        public void saveY(int y) {
            System.out.println("state manager saved y " + (mSavedY = y));
        }
    }

    /**
     * A 100x100 px blue square with a word on it.
     */
    public static class SquareFloatView extends BaseFloatView {

        @Override
        protected void setContent() {
            // The fixed 100x100 px size is what BaseFloatViewTest's numbers assume at density 1.
            TextView square = new TextView(mAct);
            square.setText("Drag");
            square.setGravity(Gravity.CENTER);
            square.setTextColor(Color.WHITE);
            square.setBackgroundColor(Color.BLUE);
            mRoot.addView(square, new FrameLayout.LayoutParams(100, 100));
        }

        @Override
        protected IFloatViewState createFloatViewStateManager() {
            return new PrintingState();
        }

        public void show(Activity activity) {
            FloatIntent intent = new FloatIntent();
            intent.activity = activity;
            // The activity reaches BaseFloatView through the intent before any view is created.
            attachIntent(intent);
            onCreateView();
            onViewCreated();
        }

        public void slideToEdgeLater() {
            // Nothing moves until the main looper is idled past the delay.
            hideHalfAfterDelayTime();
        }
    }

    /**
     * Sends one touch to the view at raw screen coordinates.
     */
    public static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // With no window offset, obtain's x and y are also the raw coordinates that TouchProxy
        // reads.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void print(String step, View root) {
        System.out.println(step + ": x " + root.getViewRootImpl().mWindowAttributes.x
                + ", y " + root.getViewRootImpl().mWindowAttributes.y);
    }

    @Test
    public void run() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        SquareFloatView view = new SquareFloatView();
        view.show(controller.get());
        View root = view.getRootView();
        shadowOf(Looper.getMainLooper()).idle();
        print("shown", root);

        // The down and two moves take the finger 100 px left and 40 px down, so the window goes
        // from 212, 106 to 112, 146.
        touch(root, MotionEvent.ACTION_DOWN, 250, 150);
        touch(root, MotionEvent.ACTION_MOVE, 200, 170);
        touch(root, MotionEvent.ACTION_MOVE, 150, 190);
        touch(root, MotionEvent.ACTION_UP, 150, 190);
        print("dragged 100 px left and 40 px down", root);

        // 2500 ms covers the 2000 ms delay and the slide, taking x from 112 to -50.
        view.slideToEdgeLater();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        print("slid to the edge after 2000 ms", root);

        // Destroying the activity takes the view out of its window, so the last print shows false.
        controller.pause().stop().destroy();
        System.out.println("activity destroyed: view attached " + root.isAttachedToWindow());
    }
}
