/*
 * Turns raw touch events into down, move and up callbacks, holding back moves until the finger
 * passes the system touch slop. It keeps the down point and the last reported point, so each move
 * reports both the offset from the down point and the step since the previous report.
 * NoScrollFrameLayout feeds it every event and reads isDragging to take the gesture.
 */
package com.ss.union.game.sdk.common.ui.floatview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns the touches on a floating view into a drag. Coordinates are raw screen ones, because the
 * window moves under the finger.
 */
public class TouchProxy {

    public interface OnTouchEventListener {

        void onDown(int downX, int downY);

        /**
         * dx/dy is the offset from where the finger went down, totalX/totalY the move since the
         * last call.
         */
        void onMove(int dx, int dy, int totalX, int totalY);

        void onUp(int upX, int upY);
    }

    private final OnTouchEventListener mListener;
    private int mDownX;
    private int mDownY;
    private int mLastX;
    private int mLastY;
    private boolean mDragging;

    public TouchProxy(OnTouchEventListener listener) {
        mListener = listener;
    }

    /**
     * Moves reach the listener only once the finger has left the touch slop, and then all the way
     * from where it went down.
     */
    public void onTouchEvent(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mDragging = false;
                mListener.onDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                // The |= keeps a drag going once it has begun, even if the finger comes back
                // inside the slop. With a slop of 8 px, a down at x 100 followed by a move to 105
                // reports nothing; a move to 110 starts the drag and reports offset 10 and step
                // 10, because mLastX still holds the down point.
                mDragging |= Math.abs(x - mDownX) > slop || Math.abs(y - mDownY) > slop;
                if (mDragging) {
                    mListener.onMove(x - mDownX, y - mDownY, x - mLastX, y - mLastY);
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // mDragging is not cleared here, so isDragging stays true after the up until the
                // next down resets it.
                mListener.onUp(x, y);
                break;
        }
    }

    /**
     * Whether the current gesture has become a drag.
     */
    public boolean isDragging() {
        return mDragging;
    }
}
