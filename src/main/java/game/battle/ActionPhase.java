/*
 * Sets the owning screen's timer delta X and its animation path phase whenever the state machine's
 * state changes. The delta is read from a row of UnitManager.unitStats chosen by the screen's type
 * (state Y): column 1 is used on beginning, and column 2 on interrupt or finish. It then scales
 * that delta up for types 0 and 1 when their unlocks are set. PlacementPhase and AttackTurnPhase
 * extend it and run this logic before their own update rules.
 */
package game.battle;

import app.engine.StateMachine;
import game.main.GameScene;
import game.stage.GameData;

public class ActionPhase extends StateMachine {

    @Override
    protected final void onStateChanged() {
        if (this.isBeginning()) {
            // For type 0 this sets 10 on beginning and 16 on interrupt or finish; unlock 10 then
            // raises them to 12 and 19, because integer division makes 1920/100 equal 19.
            this.getScreen().getTimer().getDelta().setX(UnitManager.unitStats[this.getScreen().getState().getY()][1]);
        } else if (this.isInterrupted() || this.isFinished()) {
            this.getScreen().getTimer().getDelta().setX(UnitManager.unitStats[this.getScreen().getState().getY()][2]);
        }

        if (this.isBeginning()) {
            this.getScreen().getState().getPath().setPhase(0);
        } else if (this.isInterrupted()) {
            this.getScreen().getState().getPath().setPhase(1);
        } else if (this.isFinished()) {
            // Only a finish counts as a death in GameScene; an interrupt, such as the one
            // BattleStage.onBulletFired raises, only changes the phase.
            GameScene.getInstance().addDeath();
            this.getScreen().getState().getPath().setPhase(2);
        }

        // Looping is set after every kind of change, so whichever phase was picked keeps
        // repeating.
        this.getScreen().getState().getPath().setLoop(true);
        // unlocked upgrades extend the gauge by 20% for types 0 and 1
        if (this.getScreen().getState().getY() == 0 && GameData.isUnlocked(10)) {
            this.getScreen().getTimer().getDelta().setX(this.getScreen().getTimer().getDelta().getX() * 120 / 100);
        }

        if (this.getScreen().getState().getY() == 1 && GameData.isUnlocked(11)) {
            this.getScreen().getTimer().getDelta().setX(this.getScreen().getTimer().getDelta().getX() * 120 / 100);
        }

    }
}
