/*
 * Runs a shooting actor. Its Tower targets through a CollisionFilter and fires via a
 * SpawnController each act, and a CountdownTimer ends the actor when health reaches zero. onIdle
 * picks the range end by stage type. It then sets damage, reload and health from static bases with
 * unlock and counter bonuses. Construction calls UnitCounter.addTick with 7 and 2.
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

public final class TurretActor extends Actor implements ControllerHolder {

    private static int slideLimit = 12;
    private static int maxWidth = 100;
    private static int speed = 10;

    private SkillAction options = new SkillAction();
    private SpawnController listLayout = new SpawnController();
    private CountdownTimer countdown = new CountdownTimer();
    private Tower controller;
    private Bullet view;

    public TurretActor() {
        UnitCounter.addTick(7);
        UnitCounter.addTick(2);

        this.controller = new Tower(this);
        this.view = new Bullet(this);

        this.options.setPlayer(this);
        this.options.setUnit(this.view);

        this.listLayout.setController(this.controller);
        // Every shot of this controller is a projectile of kind 1 (game.stage2.Actor.create).
        this.listLayout.setSpeed(1);

        this.countdown.setView(this.view);
        this.countdown.setTarget(this.getTimer());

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
            // The end is 378 on bonus stages, 270 on boss stages and 540 otherwise, and unlock 16
            // lifts both limits to 540. Bonus is tested first.
            this.controller.getTargeter().setRange(0, 378);
        } else if (GameProgress.getInstance().isBossStage()
            && !GameData.isUnlocked(16)) {
            this.controller.getTargeter().setRange(0, 270);
        } else {
            this.controller.getTargeter().setRange(0, 540);
        }
        // Damage is 10, plus 50 with unlock 23, plus 5 with unlock 1, plus 5 when counter 7 is
        // full, so 10 to 70.
        this.controller.setDamage(TurretActor.speed
            + (GameData.isUnlocked(23) ? 50 : 0)
            + (GameData.isUnlocked(1) ? 5 : 0)
            + (UnitCounter.isFull(7) ? 5 : 0));
        // The reload max is 12, or 7 with unlock 19.
        this.controller.getArea().setMax(TurretActor.slideLimit
            + (GameData.isUnlocked(19) ? -5 : 0));
        // Health max is 100, plus 150 with unlock 24, plus 30 when counter 5 is full.
        this.view.getBody().setMax(TurretActor.maxWidth
            + (GameData.isUnlocked(24) ? 150 : 0)
            + (UnitCounter.isFull(5) ? 30 : 0));
        this.view.getBody().fill();
        this.getState().getPath().setLoop(true);
    }

    @Override
    public void onAct() {
        // The firing step runs before the timeout check on each act.
        this.listLayout.step();
        this.countdown.checkTimeout();
    }

    @Override
    public void onRelease() {
        this.options.reset();
        // The tower is disposed before the view is killed, and both fields are then cleared.
        this.controller.dispose();
        this.view.kill();
        this.view = null;
        this.controller = null;
    }

    // ControllerHolder 接口

    @Override
    public TurnControl getController() {
        return this.options;
    }

}
