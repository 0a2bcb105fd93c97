package com.calvotor.mobile.framework.c;

/**
 * The game loop calls update on every registered listener once per frame, under
 * Platform.inputLock.
 */
public interface InputListener {
    void update();

    void pointerPressed(int x, int y, int pointerId);

    void render();

    void pointerDragged(int x, int y, int pointerId);

    void pointerReleased(int x, int y, int pointerId);
}
