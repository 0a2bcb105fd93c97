/*
 * Runs an actor with a health bar that also handles hits. Each hit through onHit lowers its own
 * health by the hit amount, and with unlock 8 it also takes 10 from the effects body of a
 * BaseActor target. On idle it sizes and fills health. Each act checks for timeout, then picks
 * animation phase 1 when more than half of max health remains and phase 0 otherwise. Construction
 * calls UnitCounter.addTick with 9, 1 and 2.
 */
package game.stage.actor;

import app.engine.Actor;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Bullet;
import game.combat.DamageHandler;
import game.combat.Unit;
import game.stage.GameData;
import game.stage.UnitCounter;
import game.battle.ControllerHolder;
import game.battle.SkillAction;
import game.battle.TurnControl;
import game.battle2.BaseActor;

public final class DamageActor extends Actor implements ControllerHolder, DamageHandler {

    private static int healthLimit = 500;

    private SkillAction options = new SkillAction();
    private CountdownTimer listLayout = new CountdownTimer();
    private Bullet view;

    public DamageActor() {
        UnitCounter.addTick(9);
        UnitCounter.addTick(1);
        UnitCounter.addTick(2);

        this.view = new Bullet(this);

        this.options.setPlayer(this);
        this.options.setUnit(this.view);

        this.listLayout.setTarget(this.getTimer());
        this.listLayout.setView(this.view);

        // Registering this as the handler sends hits on the view to onHit.
        this.view.setHandler(this);
    }

    // DamageHandler 接口

    @Override
    public void onHit(Unit target, int amount) {
        // The amount is negated, so a positive hit lowers health and a negative amount would raise
        // it.
        this.view.getBody().add(-amount);
        if (GameData.isUnlocked(8) && target instanceof BaseActor) {
            ((BaseActor) target).getEffectsRef().getBody().add(-10);
        }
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
        // Max is 500, plus 150 with unlock 24, plus 30 when counter 5 is full, so at most 680.
        this.view.getBody().setMax(healthLimit
            + (GameData.isUnlocked(24) ? 150 : 0)
            + (UnitCounter.isFull(5) ? 30 : 0));
        this.view.getBody().fill();
        this.getState().getPath().setLoop(true);
    }

    @Override
    public void onAct() {
        // The phase check below still runs in the same act after a timeout.
        this.listLayout.checkTimeout();
        // Above half of max means phase 1, otherwise phase 0; with max 500, 251 gives phase 1 and
        // 250 gives phase 0. setLoop is called only when the phase actually changes.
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
