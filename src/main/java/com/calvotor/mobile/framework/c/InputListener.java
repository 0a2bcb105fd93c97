/*
 * Per-frame update and render callbacks plus pointer press, drag and release events.
 */
package com.calvotor.mobile.framework.c;

public interface InputListener {
    void update();

    void pointerPressed(int pointerId, int x, int y);

    void render();

    void pointerDragged(int pointerId, int x, int y);

    void pointerReleased(int pointerId, int x, int y);
}
