/*
 * Runs a shooting actor that is also its own target filter: it rejects ShieldActor units and hands
 * segment clipping to a private CollisionFilter. Each act its SpawnController may fire. While the
 * latest projectile is still in flight, the actor's own path step is raised once and then held by
 * the frozen flag. The flag is cleared when that projectile finishes. A CountdownTimer ends the
 * actor at zero health, and onIdle sets range, damage, reload and health.
 */
package game.stage.actor;

import app.engine.Actor;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Bullet;
import game.combat.TargetFilter;
import game.combat.TargetFinder;
import game.combat.Tower;
import game.combat.Unit;
import game.stage.GameData;
import game.stage.UnitCounter;
import game.battle.ControllerHolder;
import game.battle.SkillAction;
import game.battle.TurnControl;
import game.battle2.ShieldActor;

public final class PatrolActor extends Actor implements ControllerHolder, TargetFilter {

    private static int baseSpeed = 10;
    private static int maxRange = 100;
    private static int extraSpeed = 3;

    private SkillAction physics = new SkillAction();
    private Tower controller;
    private SpawnController listLayout = new SpawnController();
    private CountdownTimer countdown = new CountdownTimer();
    /**
     * Used only for clipSegment; this class answers accepts itself.
     */
    private CollisionFilter filter = new CollisionFilter();
    private Bullet view;

    public PatrolActor() {
        UnitCounter.addTick(7);
        UnitCounter.addTick(2);

        this.controller = new Tower(this);
        this.view = new Bullet(this);

        this.physics.setPlayer(this);
        this.physics.setUnit(this.view);

        this.listLayout.setController(this.controller);
        this.listLayout.setSpeed(4);

        this.countdown.setView(this.view);
        this.countdown.setTarget(this.getTimer());

        // Passing this makes the accepts and clipSegment methods below govern targeting.
        this.controller.getTargeter().setFilter(this);
    }

    // TargetFilter 接口

    @Override
    public boolean accepts(Unit ally) {
        // Every unit except ShieldActor instances may be targeted; null passes too, since
        // instanceof is false for null.
        return !(ally instanceof ShieldActor);
    }

    @Override
    public int[] clipSegment(int[] range, int lineY, int hitFlags) {
        return this.filter.clipSegment(range, lineY, hitFlags);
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
        final TargetFinder targeter = this.controller.getTargeter();
        // The range runs from 20 to 180, or to 240 with unlock 4; the stage type does not change
        // it here.
        targeter.setRange(20, 180
            + (GameData.isUnlocked(4) ? 60 : 0));
        // Damage is 3, or 8 when counter 7 is full. The reload max is baseSpeed (10).
        this.controller.setDamage(PatrolActor.extraSpeed
            + (UnitCounter.isFull(7) ? 5 : 0));
        this.controller.getArea().setMax(PatrolActor.baseSpeed);
        // Health max is 100, plus 150 with unlock 24, plus 30 when counter 5 is full.
        this.view.getBody().setMax(PatrolActor.maxRange
            + (GameData.isUnlocked(24) ? 150 : 0)
            + (UnitCounter.isFull(5) ? 30 : 0));
        this.view.getBody().fill();
        this.getState().getPath().setLoop(true);
    }

    @Override
    public void onAct() {
        this.listLayout.step();
        // getPath is null before the first shot and after the tower's firing path finishes, so the
        // step logic is skipped then.
        if (this.listLayout.getPath() != null) {
            // When the tracked projectile finishes, clearing the frozen flag lets the next
            // projectile raise the step again.
            if (this.listLayout.getPath().isFinished()) {
                if (this.getState().getPath().isFrozen()) {
                    this.getState().getPath().setFrozenFlag(false);
                }
            } else {
                if (!this.getState().getPath().isFrozen()) {
                    // Guarded by isFrozen, so the step rises only once per shot; TrackingActor reacts
                    // when count reaches 3.
                    this.getState().getPath().setStep(this.getState().getPath().getStep() + 1);
                    this.getState().getPath().setFrozenFlag(true);
                }
            }
        }
        // Timeout is checked last, after any step change on this act.
        this.countdown.checkTimeout();
    }

    @Override
    public void onRelease() {
        this.physics.reset();
        this.view.kill();
        this.view = null;
        this.controller.dispose();
        this.controller = null;
    }

    // ControllerHolder 接口

    @Override
    public TurnControl getController() {
        return this.physics;
    }

}
