package game.battle;

import app.engine.StateMachine;
import game.main.GameScene;
import game.stage.GameData;

public class ActionPhase extends StateMachine {

    @Override
    protected final void onStateChanged() {
        if (this.isBeginning()) {
            // unitStats rows are indexed by screen type; column 1 sets the gauge at beginning,
            // column 2 on interruption or finish.
            this.getScreen().getTimer().getGauge().setValue(UnitManager.unitStats[this.getScreen().getData().getType()][1]);
        } else if (this.isInterrupted() || this.isFinished()) {
            this.getScreen().getTimer().getGauge().setValue(UnitManager.unitStats[this.getScreen().getData().getType()][2]);
        }

        if (this.isBeginning()) {
            this.getScreen().getData().getState().setFrame(0);
        } else if (this.isInterrupted()) {
            this.getScreen().getData().getState().setFrame(1);
        } else if (this.isFinished()) {
            // Every finish counts as a retry on the scene.
            GameScene.getInstance().incrementRetries();
            this.getScreen().getData().getState().setFrame(2);
        }

        this.getScreen().getData().getState().setActive(true);
        // unlocked upgrades extend the gauge by 20% for types 0 and 1
        if (this.getScreen().getData().getType() == 0 && GameData.isUnlocked(10)) {
            // Integer math: 10 becomes 12, and 8 becomes 9 because 9.6 truncates.
            this.getScreen().getTimer().getGauge().setValue(this.getScreen().getTimer().getGauge().getValue() * 120 / 100);
        }

        if (this.getScreen().getData().getType() == 1 && GameData.isUnlocked(11)) {
            this.getScreen().getTimer().getGauge().setValue(this.getScreen().getTimer().getGauge().getValue() * 120 / 100);
        }

    }
}
