/*
 * Runs a barrier actor with a health bar that onIdle sizes and fills, and a CountdownTimer checks
 * it each act and kills the actor's timer once health reaches zero. All live barriers share a
 * static registry and a static size percentage. Each constructor sets the percentage to 400 or
 * 120, depending on unlock 25, and releasing the last barrier sets it back to 100. scaleBy applies
 * that percentage to values from other actors, as ProgressActor does with its score.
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
import java.util.Vector;

public final class BarrierActor extends Actor implements ControllerHolder {

    /**
     * Created lazily by registry(). It holds every constructed barrier until that barrier's
     * onRelease removes it.
     */
    private static Vector instances;

    private static int baseSize = 100;
    /**
     * Percentage read by scaleBy. Every constructor overwrites it, so while any barrier lives, the
     * most recently built one decides the value.
     */
    private static int currentSize = 100;

    private SkillAction physics = new SkillAction();
    private CountdownTimer countdown = new CountdownTimer();
    private Bullet view = new Bullet(this);

    public BarrierActor() {
        registry().addElement(this);
        if (GameData.isUnlocked(25)) {
            BarrierActor.currentSize = 400;
        } else {
            BarrierActor.currentSize = 120;
        }

        this.physics.setPlayer(this);
        this.physics.setUnit(this.view);

        this.countdown.setTarget(this.getTimer());
        this.countdown.setView(this.view);
    }

    // 静态公有方法

    public static int scaleBy(final int points) {
        // Integer percentage scaling. With currentSize 120, scaleBy(25) gives 120 * 25 / 100 = 30.
        // The multiply runs before the divide, so a small input is not truncated to zero first.
        return BarrierActor.currentSize * points / 100;
    }

    // 静态私有方法

    private static Vector registry() {
        if (BarrierActor.instances == null) {
            BarrierActor.instances = new Vector();
        }
        return BarrierActor.instances;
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
        // Max health is 100, plus 150 with unlock 24, plus 30 when counter 5 is full, so it is
        // 100, 130, 250 or 280 before fill is called.
        this.view.getBody().setMax(BarrierActor.baseSize
            + (GameData.isUnlocked(24) ? 150 : 0)
            + (UnitCounter.isFull(5) ? 30 : 0));
        this.view.getBody().fill();
        this.getState().getPath().setLoop(true);
    }

    @Override
    public void onAct() {
        this.countdown.checkTimeout();
    }

    @Override
    public void onRelease() {
        this.physics.reset();
        BarrierActor.registry().removeElement(this);
        // Reset happens only when the registry empties, so the size chosen while barriers exist
        // persists until the last one is released.
        if (BarrierActor.registry().size() == 0) {
            BarrierActor.currentSize = 100;
        }
        this.view.kill();
        // Nulled after kill, so this actor must not draw or act once released.
        this.view = null;
    }

    // ControllerHolder 接口

    @Override
    public TurnControl getController() {
        return this.physics;
    }

}
