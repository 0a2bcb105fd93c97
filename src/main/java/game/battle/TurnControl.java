/*
 * Contract for a controllable turn: the cell it targets, a single execute step and a check that
 * gates it, and an active flag that ControllerStage uses as its done condition.
 */
package game.battle;

import app.engine.Cell;

public interface TurnControl {

    Cell getState();

    void execute();

    boolean canExecute();

    void activate();

    boolean isActive();

    void deactivate();
}
