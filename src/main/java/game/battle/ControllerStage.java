/*
 * Routine whose steps are driven by the TurnControl that BattleStage.start supplies. It heads for
 * the screen position of the controller's cell. It counts as ready only when the controller cannot
 * execute, executes once on begin, and deactivates the controller on each step. It counts as done
 * while the controller stays active. On end it sets path phase 3 looping and adds 6 to
 * UnitCounter's tick.
 */
package game.battle;

import app.engine.Routine;
import app.task.Vec2;
import game.stage.UnitCounter;

public final class ControllerStage extends Routine {

    /**
     * Set through setScreen before the routine runs; every hook dereferences it.
     */
    private TurnControl controller;

    public final void setScreen(TurnControl controller) {
        this.controller = controller;
    }

    @Override
    protected final Vec2 getTarget() {
        return this.controller.getState().getScreenPosition();
    }

    @Override
    protected final boolean isReady() {
        // The condition is inverted: the routine is ready when canExecute is false.
        return !this.controller.canExecute();
    }

    @Override
    protected final void onBegin() {
        this.controller.execute();
    }

    @Override
    protected final boolean isDone() {
        return this.controller.isActive();
    }

    @Override
    protected final void onEnd() {
        this.getScreen().getState().getPath().setPhase(3);
        this.getScreen().getState().getPath().setLoop(true);
        // Every completed controller turn adds 6 to UnitCounter's tick.
        UnitCounter.addTick(6);
    }

    @Override
    protected final void onStep() {
        this.controller.deactivate();
    }
}
