package com.ss.union.game.sdk.common.ui.floatview;

import android.app.Activity;

/**
 * What a floating view is shown with.
 */
public class FloatIntent {

    /**
     * The activity whose window the view is added to.
     */
    public Activity activity;
}
