/*
 * TurnControl that ControllerStage drives. Each execute either steps an internal counter or, when
 * the counter is full, heals the player's body counter and charges score. canExecute allows a turn
 * only when the score covers that charge and the body still has room. The active flag is set and
 * cleared through activate and deactivate.
 */
package game.battle;

import app.engine.Actor;
import app.engine.Cell;
import app.task.BoundedCounter;
import game.combat.Bullet;
import game.main.GameScene;
import game.stage.UnitCounter;

public final class SkillAction implements TurnControl {

    private Actor unit;
    private Bullet player;
    private boolean active;
    private final int maxPoints;
    private final int costValue;
    private final int capacity;
    /**
     * Counts execute calls up to its max of 10; the heal happens only on the call that finds it
     * full, and then it restarts at 0.
     */
    private BoundedCounter timer;

    public SkillAction() {
        this.maxPoints = 10;
        this.costValue = 5;
        this.capacity = 10;
        this.timer = new BoundedCounter();
        this.timer.setMax(10);
    }

    @Override
    public final Cell getState() {
        return this.unit.getCell();
    }

    /**
     * The Actor stored here supplies the cell for getState and the move range that sets the score
     * charge.
     */
    public final void setPlayer(Actor unit) {
        this.unit = unit;
    }

    public final void setUnit(Bullet player) {
        this.player = player;
    }

    @Override
    public final void execute() {
        if (this.timer.isFull()) {
            // restores 10% of the maximum, 15% with the upgrade
            BoundedCounter body = this.player.getBody();
            int max = this.player.getBody().getMax();
            int bonus;
            if (UnitCounter.isFull(6)) {
                bonus = 5;
            } else {
                bonus = 0;
            }

            // For a body max of 200 this adds 20, or 30 when UnitCounter.isFull(6); for 80 it adds
            // 8 or 12, because integer division drops fractions.
            body.add(max * (bonus + 10) / 100);
            // The charge is the move range divided by 5 with integer division, so a move range of
            // 12 costs 2 and one below 5 costs nothing.
            GameScene.getInstance().addScore(-this.unit.getUnit().getMoveRange() / 5);
            this.timer.setValue(0);
        } else {
            this.timer.add(1);
        }

    }

    /**
     * Uses the same moveRange / 5 charge that execute deducts, so a turn is offered only when the
     * score can pay for the heal.
     */
    @Override
    public final boolean canExecute() {
        // False until setPlayer has been called, and also false when the body has nothing remaining.
        return this.unit == null ? false : GameScene.getInstance().getScore() >= this.unit.getUnit().getMoveRange() / 5 && this.player.getBody().getRemaining() > 0;
    }

    @Override
    public final void activate() {
        this.active = true;
    }

    @Override
    public final boolean isActive() {
        return this.active;
    }

    @Override
    public final void deactivate() {
        this.active = false;
    }

    /**
     * Afterward canExecute returns false, because the unit is null.
     */
    public final void reset() {
        this.unit = null;
        this.timer = null;
        this.player = null;
        this.active = false;
    }
}
