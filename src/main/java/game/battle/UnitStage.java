/*
 * Routine that places one deployed unit. It counts as done as soon as an actor is set, and it
 * heads for the screen position of the battle cell. On reaching it, it builds an Actor from the
 * Unit and places it in that cell. Before it is ready it lowers the actor's cooldown in onBegin,
 * and it is ready once the cooldown is over. On end it sets the actor's state X to 2 and path
 * phase 3 looping.
 */
package game.battle;

import app.engine.Actor;
import app.engine.Cell;
import app.engine.Routine;
import app.engine.Unit;
import app.task.Vec2;

public class UnitStage extends Routine {

    /**
     * Only moveToTarget assigns this field, yet onBegin, isReady, onStep and onEnd dereference it.
     */
    private Actor unit;
    private Unit actor;
    private Cell battleState;

    public final void setBattleState(Cell battleState) {
        this.battleState = battleState;
    }

    public final void setActor(Unit actor) {
        this.actor = actor;
    }

    @Override
    protected void onBegin() {
        this.unit.decreaseCooldown();
    }

    @Override
    protected final Vec2 getTarget() {
        return this.battleState.getScreenPosition();
    }

    @Override
    protected final boolean isReady() {
        return this.unit.isCooldownOver();
    }

    @Override
    protected final boolean isDone() {
        // Done becomes true as soon as setActor supplies a unit, so setActor and setBattleState
        // must both be called before advance.
        return this.actor != null;
    }

    @Override
    protected final void onEnd() {
        this.unit.getState().setX(2);
        this.getScreen().getState().getPath().setPhase(3);
        this.getScreen().getState().getPath().setLoop(true);
    }

    /**
     * RepeatingTurn uses this to read the actor's cooldown.
     */
    protected final Actor getUnit() {
        return this.unit;
    }

    @Override
    protected final void moveToTarget() {
        super.moveToTarget();
        this.unit = this.actor.createActor();
        // The actor starts with state X 0; onEnd later sets it to 2.
        this.unit.getState().setX(0);
        this.battleState.setActor(this.unit);
        this.unit.setUnit(this.actor);
    }

    @Override
    protected final void onStep() {
        if (!this.unit.isCooldownOver()) {
            // While cooldown remains, each step kills the actor's timer.
            this.unit.getTimer().kill();
        }
    }
}
