/*
 * Floating overlay view added to an activity's window through WindowManager; the user can drag it,
 * and it can slide half off a screen edge. attachIntent must run first: it builds the state
 * manager, activity, root layout and window manager. onCreateView then fills content and computes
 * layout params, and onViewCreated adds the view and registers a lifecycle watcher. Touches from
 * TouchProxy move the window by editing the shared wlp. hideHalf animates x toward the nearest
 * edge, and a touch-down cancels that animation and any pending delayed hide. The watcher forwards
 * resume, pause and destroy of its own activity, and onDestroyed removes the view and drops its
 * references.
 */
package com.ss.union.game.sdk.common.ui.floatview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ss.union.game.sdk.common.util.UIUtils;
import com.ss.union.game.sdk.common.util.logger.LogUtils;

import java.lang.ref.WeakReference;

public abstract class BaseFloatView implements IFloatView, TouchProxy.OnTouchEventListener {


    /**
     * Converted with UIUtils.dip2Px; only the left/right margin is used here, in the initial x.
     */
    public static final int SCREEN_MARGIN_LEFT_RIGHT_DP = 8;
    public static final int SCREEN_MARGIN_TOP_BOTTOM_DP = 8;
    protected IFloatViewState mFloatViewState;
    /**
     * Duration in milliseconds for animateX, read through getMoveAnimationTime.
     */
    private static final int MOVE_ANIMATION_TIME = 100;
    /**
     * One params object changed by dragging, animation and initial layout; each change takes
     * effect only when passed to updateViewLayout.
     */
    protected WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
    protected FloatIntent mFloatIntent;
    protected NoScrollFrameLayout mRoot;
    private WindowManager mWindowManager;

    /**
     * Milliseconds hideHalfAfterDelayTime waits before sliding.
     */
    private static final int DEFAULT_HIDE_DELAY_TIME = 2000;


    protected Activity mAct;

    /**
     * The {@link Handler} of UI thread.
     */
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());

    private Animator mAnimator;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected TouchProxy mTouchProxy = new TouchProxy(this);
    private Interpolator mInterpolator = new DecelerateInterpolator();
    private boolean mSlideEnabled = true;
    /**
     * Set only after the addView in onViewCreated succeeds; onDestroyed removes the view only when
     * it is set.
     */
    private boolean mAttached = false;
    private boolean mListenActivityLifecycle = true;

    protected abstract void setContent();


    /**
     * setContent must come before initWindowLayoutParams, which measures mRoot to place it.
     */
    protected void onCreateView() {
        setContent();
        initWindowLayoutParams();
        onWindowLayoutParamsCreated();
    }

    protected void onWindowLayoutParamsCreated() {

    }


    @Override
    public void onMove(int dx, int dy, int totalX, int totalY) {
        // The position shifts by totalX/totalY on each call; dx and dy are not used.
        wlp.x += totalX;
        wlp.y += totalY;
        onPreViewMoveUp(wlp.x, wlp.y);
        mWindowManager.updateViewLayout(mRoot, wlp);
        onAfterViewMoveUp(wlp.x, wlp.y);
    }


    public void onPreViewMoveUp(int currentX, int currentY) {

    }

    public void onAfterViewMoveUp(int currentX, int currentY) {

    }

    @Override
    public void onDown(int downX, int downY) {
        // Clearing FLAG_LAYOUT_NO_LIMITS keeps the window inside the screen while dragged;
        // animateToEdge sets it again so half the view can go off-screen.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        releaseAnimator();
        // Also cancels a pending delayed hide, so a touched view does not slide away.
        releaseDelayRunnable();
    }

    @Override
    public void onUp(int upX, int upY) {

    }

    /**
     * Saves the position before moving. Example: a width of 100 on a 1080 screen targets x = -50
     * for left or 1030 for right, leaving half visible.
     */
    private void animateToEdge(boolean toLeft, int delay) {
        if (mFloatViewState != null) {
            mFloatViewState.saveX(wlp.x);
            mFloatViewState.saveY(wlp.y);
        }
        wlp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        final int x = toLeft ? -mRoot.getWidth() / 2 : mScreenWidth - mRoot.getWidth() / 2;
        animateX(x, delay);
    }

    /**
     * 悬浮窗缩到屏幕边缘 ，留下一半
     */
    protected void hideHalf(int delay) {
        // Compares the left edge x, not the center, to half the screen: x = 300 on 1080 gives 300
        // < 540, so the view goes left.
        animateToEdge(wlp.x < mScreenWidth / 2, delay);
    }

    /**
     * 延迟缩到边上
     */
    protected void hideHalfAfterDelayTime() {
        // Posted to the UI handler; onDown, releaseDelayRunnable and onDestroyed cancel it by
        // clearing all handler messages.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideHalf(0);
            }
        }, getDefaultHideDelayTime());
    }

    protected int getDefaultHideDelayTime() {
        return DEFAULT_HIDE_DELAY_TIME;
    }

    protected abstract IFloatViewState createFloatViewStateManager();

    protected void onSaveInstanceState() {

    }

    protected void onRestoreInstanceState() {

    }

    /**
     * A non-focusable window leaves key input with the activity, and top-left gravity makes x and
     * y offsets from the top-left corner.
     */
    protected void initWindowLayoutParams() {

        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wlp.format = PixelFormat.RGBA_8888;
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        wlp.gravity = Gravity.TOP | Gravity.LEFT;
        mScreenWidth = getScreenWidth(mAct);
        mScreenHeight = getScreenHeight(mAct);

        // An UNSPECIFIED measure gives the natural size before the view is attached, when getWidth
        // would still be 0.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mRoot.measure(measureSpec, measureSpec);
        // Example: screen 1080x1920, view 120x120, margin 24px gives x = 1080-120-24 = 936 and y =
        // 640-60 = 580.
        wlp.x = mScreenWidth - mRoot.getMeasuredWidth() - UIUtils.dip2Px(SCREEN_MARGIN_LEFT_RIGHT_DP);
        wlp.y = mScreenHeight / 3 - mRoot.getMeasuredHeight() / 2;
    }

    /**
     * 解析Intent
     */
    protected void parseFloatIntent(FloatIntent extras) {
        mFloatIntent = extras;
        mAct = mFloatIntent.activity;
    }


    public View getRootView() {
        return mRoot;
    }


    /**
     * The lifecycle watcher is registered even if addView failed.
     */
    protected void onViewCreated() {
        try {
            // Failures are logged, and mAttached stays false.
            mWindowManager.addView(mRoot, wlp);
            mAttached = true;
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtils.log(getTag(), "add  " + getTag());
        }
        if (mListenActivityLifecycle) {
            // The watcher holds weak references, so it does not keep the activity or view alive.
            mAct.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleWatcher(mAct, this));
        }
    }


    /**
     * attach 参数
     */
    protected void attachIntent(FloatIntent extras) {
        // The root gets the touch proxy, which sends its touches to onDown, onMove and onUp.
        mFloatViewState = createFloatViewStateManager();
        parseFloatIntent(extras);
        mRoot = new NoScrollFrameLayout(mAct);
        mRoot.setTouchProxy(mTouchProxy);
        mWindowManager = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Re-adds the view without updating mAttached.
     */
    protected void attachView() {
        try {
            mWindowManager.addView(mRoot, wlp);
        } catch (Throwable t) {
            LogUtils.log(Log.ERROR, getTag(), "add fail" + getTag(), t);
        }
    }

    /**
     * Falls back to removeView if immediate removal throws; a second failure is ignored.
     */
    protected void detachView() {
        try {
            mWindowManager.removeViewImmediate(mRoot);
        } catch (Throwable t) {
            try {
                mWindowManager.removeView(mRoot);
            } catch (Throwable tt) {
            }
        }
    }


    private static class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {
        private WeakReference<Activity> activityRef;
        private WeakReference<IFloatView> viewRef;

        public ActivityLifecycleWatcher(Activity activity, IFloatView view) {
            this.viewRef = new WeakReference<>(view);
            this.activityRef = new WeakReference<>(activity);
        }


        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Lifecycle callbacks arrive for every activity in the app; only the tracked instance
            // passes this check.
            if (activityRef == null || activityRef.get() != activity) {
                return;
            }
            IFloatView view = viewRef.get();
            if (view != null) {
                view.onResumed();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activityRef == null || activityRef.get() != activity) {
                return;
            }

            IFloatView view = viewRef.get();
            if (view != null) {
                view.onPaused();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activityRef == null || activityRef.get() != activity) {
                return;
            }

            IFloatView view = viewRef.get();
            if (view != null) {
                try {
                    view.onDestroyed();
                } catch (Exception e) {
                    LogUtils.log("float View destroy fail:" + e.getMessage());
                }
            }

            if (activity != null) {
                // Unregisters after its activity is destroyed, so the watcher does not outlive it.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }

    @Override
    public void onDestroyed() {
        try {
            // Pending runnables are dropped first so that no delayed hide runs against a removed
            // view.
            mUiHandler.removeCallbacksAndMessages(null);
            if (mAttached) {
                mWindowManager.removeViewImmediate(mRoot);
            }
            releaseAnimator();

            // Once cleared, the view needs attachIntent again before it can be re-created.
            mAct = null;
            mFloatIntent = null;
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtils.log(Log.ERROR, getTag(), "destroy fail" + getTag(), t);
        }
    }

    @Override
    public void onResumed() {
        //do nothing
    }

    @Override
    public void onPaused() {
        //do nothing
    }

    protected long getMoveAnimationTime() {
        return MOVE_ANIMATION_TIME;
    }

    /**
     * 设置是否允许滑动
     */
    public void setSlideEnabled(boolean enable) {
        mSlideEnabled = enable;
        mRoot.setSlideEnabled(enable);
    }


    protected Animator animateX(int targetX) {
        return animateX(targetX, 0);
    }


    /**
     * Cancels any running animation so that only one drives wlp.x. Each frame computes x from the
     * interpolated fraction: start 936, target 1030, fraction 0.5 gives 983.
     */
    protected Animator animateX(final int targetX, long delay) {
        releaseAnimator();
        final int startX = wlp.x;
        ValueAnimator xAnimator = ValueAnimator.ofInt(startX, targetX);
        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                wlp.x = (int) (startX + animation.getAnimatedFraction() * (targetX - startX));
                updateView();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(xAnimator);
        set.setInterpolator(mInterpolator);
        set.setDuration(getMoveAnimationTime());
        set.setStartDelay(delay);
        set.start();
        mAnimator = set;
        return set;
    }

    protected void updateView() {
        try {
            mWindowManager.updateViewLayout(mRoot, wlp);
        } catch (Throwable t) {
            LogUtils.log(Log.ERROR, getTag(), "updateView fail: " + t.getMessage(), t);
        }
    }


    protected void releaseAnimator() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * Removes every pending message and runnable on the UI handler, not only the delayed hide.
     */
    protected void releaseDelayRunnable() {
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
    }

    protected String getTag() {
        return "BaseFloatView";
    }

    /**
     * getRealSize includes system decorations; display metrics are used only when no WindowManager
     * is returned.
     */
    public static int getScreenHeight(Activity activity) {
        int height;
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (null == manager) {
            height = activity.getResources().getDisplayMetrics().heightPixels;
        } else {
            Point size = new Point();
            manager.getDefaultDisplay().getRealSize(size);
            height = size.y;
        }
        return height;
    }

    public static int getScreenWidth(Activity activity) {
        int width;
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (null == manager) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
        } else {
            Point size = new Point();
            manager.getDefaultDisplay().getRealSize(size);
            width = size.x;
        }
        return width;
    }

    protected final int dp2px(int dp) {
        return UIUtils.dip2Px(dp);
    }
}
