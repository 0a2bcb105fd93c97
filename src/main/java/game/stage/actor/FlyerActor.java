/*
 * Runs a shooting actor. A Tower aims, and a SpawnController paces it each act by counting up a
 * reload area and launching projectiles along the tower's path. A CountdownTimer ends the actor
 * when its health reaches zero. Targets are chosen through a CollisionFilter, so inactive turrets
 * cut the search line. On idle, the end of the target range depends on the stage type unless
 * unlock 16 is set, and damage, reload and health come from the static values.
 */
package game.stage.actor;

import app.engine.Actor;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Bullet;
import game.combat.Tower;
import game.main.GameProgress;
import game.stage.GameData;
import game.stage.UnitCounter;
import game.battle.ControllerHolder;
import game.battle.SkillAction;
import game.battle.TurnControl;

public final class FlyerActor extends Actor implements ControllerHolder {

    private static int startY = 30;
    private static int maxHeight = 140;
    private static int speed = 3;

    private SkillAction options = new SkillAction();
    private SpawnController listLayout = new SpawnController();
    private CountdownTimer countdown = new CountdownTimer();
    private Tower controller;
    private Bullet view;

    public FlyerActor() {
        UnitCounter.addTick(10);
        UnitCounter.addTick(2);
        UnitCounter.addTick(1);

        this.controller = new Tower(this);
        this.view = new Bullet(this);

        this.options.setPlayer(this);
        this.options.setUnit(this.view);

        this.listLayout.setController(this.controller);
        // Every shot of this controller is a projectile of kind 5 (game.stage2.Actor.create).
        this.listLayout.setSpeed(5);

        this.countdown.setTarget(this.getTimer());
        this.countdown.setView(this.view);

        this.controller.getTargeter().setFilter(new CollisionFilter());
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
        if (GameProgress.getInstance().isBonusStage()
            && !GameData.isUnlocked(16)) {
            // The range end is 378 on bonus stages and 270 on boss stages, and unlock 16 keeps the
            // full 540 on both. Bonus is tested first, so a stage that is both uses 378.
            this.controller.getTargeter().setRange(30, 378);
        } else if (GameProgress.getInstance().isBossStage()
            && !GameData.isUnlocked(16)) {
            this.controller.getTargeter().setRange(30, 270);
        } else {
            this.controller.getTargeter().setRange(30, 540);
        }
        // Damage is speed (3). The reload maximum is startY (30), which SpawnController counts
        // toward one step per disabled act.
        this.controller.setDamage(FlyerActor.speed);
        this.controller.getArea().setMax(FlyerActor.startY);
        // Health max is 140, plus 150 with unlock 24, plus 30 when counter 5 is full, up to 320.
        this.view.getBody().setMax(FlyerActor.maxHeight
            + (GameData.isUnlocked(24) ? 150 : 0)
            + (UnitCounter.isFull(5) ? 30 : 0));
        this.view.getBody().fill();
        this.getState().getPath().setLoop(true);
    }

    @Override
    public void onAct() {
        // Firing is stepped before the timeout check, so a volley can still start on the act the
        // actor dies.
        this.listLayout.step();
        this.countdown.checkTimeout();
    }

    @Override
    public void onRelease() {
        this.options.reset();
        this.view.kill();
        this.view = null;
        // The tower is disposed after the view is killed and then nulled, so no further step may
        // use it.
        this.controller.dispose();
        this.controller = null;
    }

    // ControllerHolder 接口

    @Override
    public TurnControl getController() {
        return this.options;
    }

}
