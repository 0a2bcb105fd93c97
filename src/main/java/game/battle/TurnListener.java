/*
 * Contract that BattleStage fulfils: a per-frame update, a start that receives a TurnControl, and
 * a finished check.
 */
package game.battle;

public interface TurnListener {

    void update();

    void start(TurnControl controller);

    boolean isFinished();
}
