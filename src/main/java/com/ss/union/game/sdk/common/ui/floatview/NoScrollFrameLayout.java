/*
 * Root layout of a floating view. While sliding is on, it hands every touch to a TouchProxy and
 * takes the gesture from its children once that proxy reports a drag.
 */
package com.ss.union.game.sdk.common.ui.floatview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The floating view's root. While sliding is enabled its touches also go to the TouchProxy, and a
 * drag is taken from the content, so that it gets no click.
 */
public class NoScrollFrameLayout extends FrameLayout {

    private TouchProxy mTouchProxy;
    private boolean mSlideEnabled = true;

    public NoScrollFrameLayout(Context context) {
        super(context);
    }

    public void setTouchProxy(TouchProxy touchProxy) {
        mTouchProxy = touchProxy;
    }

    public void setSlideEnabled(boolean enable) {
        mSlideEnabled = enable;
    }

    /**
     * Claims the whole gesture while sliding is enabled, even when the content takes no touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mSlideEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        // The proxy sees each event before super dispatches it, so the move that passes the slop
        // already makes onInterceptTouchEvent take the gesture, and the child gets a cancel
        // instead of a click.
        mTouchProxy.onTouchEvent(this, ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mSlideEnabled && mTouchProxy.isDragging();
    }
}
