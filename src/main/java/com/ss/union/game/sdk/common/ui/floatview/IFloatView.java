/*
 * Hooks a floating view gets as its host activity resumes, pauses and is destroyed.
 */
package com.ss.union.game.sdk.common.ui.floatview;

/**
 * A floating view that follows the lifecycle of the activity it is shown on.
 */
public interface IFloatView {

    void onResumed();

    void onPaused();

    void onDestroyed();
}
