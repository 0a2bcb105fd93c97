package app.engine;

import app.task.Vec2;
import game.main.GameScene;

/**
 * Routine of a screen, called by its StateMachine during transitions.
 */
public  abstract class Routine {

    protected abstract void onBegin();

    protected abstract void onEnd();

    protected abstract boolean isReady();

    protected abstract boolean isDone();

    protected abstract void onStep();

    protected abstract Vec2 getTarget();

    /**
     * Places the screen at the target's row and sets the timer's target
     * to the target's X at the screen's Y.
     */
    protected void moveToTarget() {
        // Requires setScreen first; screen is null otherwise.
        screen.getState().setAngle(2);
        Vec2 target = getTarget();
        screen.getState().setLayer(target.getY());
        // The screen starts at X 0 on the target's row. Only the timer target carries the target's
        // X, and its Y matches the screen's, so the movement is horizontal.
        screen.getState().getPosition().setX(0);
        screen.getState().getPosition().setY(target.getY() + GameScene.getInstance().getMapGrid().getPeakHeight());
        screen.getTimer().getTarget().setX(target.getX());
        // Reads the Y set above, so the target row includes the peak height.
        screen.getTimer().getTarget().setY(screen.getState().getPosition().getY());
        screen.getEffects().getBody().fill();
    }

    private Screen screen;

    protected final Screen getScreen() {
        return screen;
    }

    protected final void setScreen(Screen screen) {
        this.screen = screen;
    }
}
