/*
 * Runs an actor with only a health bar, which onIdle sizes and fills. Each act first runs the
 * CountdownTimer, which ends the actor at zero health, and then chooses animation phase 1 above
 * half health or phase 0 otherwise. Construction calls UnitCounter.addTick with 9, 2 and 1. It
 * fires nothing and exposes its SkillAction as the turn controller.
 */
package game.stage.actor;

import app.engine.Actor;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Bullet;
import game.stage.GameData;
import game.stage.UnitCounter;
import game.battle.ControllerHolder;
import game.battle.SkillAction;
import game.battle.TurnControl;

public final class RollerActor extends Actor implements ControllerHolder {

    private static int scoreLimit = 300;

    /**
     * Bound to this actor and its view at construction, and reset on release.
     */
    private SkillAction options = new SkillAction();
    private CountdownTimer countdown = new CountdownTimer();
    private Bullet view;

    public RollerActor() {
        UnitCounter.addTick(9);
        UnitCounter.addTick(2);
        UnitCounter.addTick(1);

        this.view = new Bullet(this);

        this.options.setPlayer(this);
        this.options.setUnit(this.view);

        this.countdown.setTarget(this.getTimer());
        this.countdown.setView(this.view);
    }

    // Actor 方法重写

    @Override
    public void drawActor(Graphics g, int x, int y) {
        this.view.draw(
            g, x - (this.getTileHalfSize() - 2),
            y, (this.getTileHalfSize() - 2) * 2,
            3
        );
    }

    @Override
    public void onIdle() {
        // Max is 300, plus 150 with unlock 24, plus 50 with unlock 3, plus 30 when counter 5 is
        // full, so 300 to 530.
        this.view.getBody().setMax(RollerActor.scoreLimit
            + (GameData.isUnlocked(24) ? 150 : 0)
            + (GameData.isUnlocked(3) ? 50 : 0)
            + (UnitCounter.isFull(5) ? 30 : 0));
        this.view.getBody().fill();
        this.getState().getPath().setLoop(true);
    }

    @Override
    public void onAct() {
        this.countdown.checkTimeout();
        // Above half of max means phase 1, otherwise phase 0; with max 530 the split falls at 265.
        // setLoop is called only on a change.
        if (this.view.getBody().getRemaining() > this.view.getBody().getMax() / 2) {
            if (this.getState().getPath().getPhase() != 1) {
                this.getState().getPath().setPhase(1);
                this.getState().getPath().setLoop(true);
            }
        } else {
            if (this.getState().getPath().getPhase() != 0) {
                this.getState().getPath().setPhase(0);
                this.getState().getPath().setLoop(true);
            }
        }
    }

    @Override
    public void onRelease() {
        this.options.reset();
        this.view.kill();
        // Nulled after kill, so this actor must not draw or act once released.
        this.view = null;
    }

    // ControllerHolder 接口

    @Override
    public TurnControl getController() {
        return this.options;
    }

}
