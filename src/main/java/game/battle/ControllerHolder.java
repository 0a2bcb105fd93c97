/*
 * Exposes a TurnControl through a single accessor.
 */
package game.battle;

public interface ControllerHolder {

    TurnControl getController();
}
