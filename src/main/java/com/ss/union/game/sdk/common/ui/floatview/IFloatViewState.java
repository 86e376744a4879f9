/*
 * Receives a floating view's x and y to keep, each separately.
 */
package com.ss.union.game.sdk.common.ui.floatview;

/**
 * Keeps a floating view's position. Each subclass of BaseFloatView supplies its own.
 */
public interface IFloatViewState {

    void saveX(int x);

    void saveY(int y);
}
