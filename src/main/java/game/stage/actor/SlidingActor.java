/*
 * Runs a shooting actor whose Tower targets units between 120 and 300 whatever the stage, with
 * shots launched each act through a SpawnController. A CountdownTimer ends it at zero health. It
 * sets no filter on its targeter. Construction calls UnitCounter.addTick with 10, 1 and 2, and
 * onIdle sets damage, reload and health from static bases.
 */
package game.stage.actor;

import app.engine.Actor;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Bullet;
import game.combat.Tower;
import game.stage.GameData;
import game.stage.UnitCounter;
import game.battle.ControllerHolder;
import game.battle.SkillAction;
import game.battle.TurnControl;

public final class SlidingActor extends Actor implements ControllerHolder {

    private static int slideX = 40;
    private static int slideY = 150;
    private static int speed = 50;

    private SkillAction options = new SkillAction();
    private SpawnController listLayout = new SpawnController();
    private CountdownTimer countdown = new CountdownTimer();
    private Tower controller;
    private Bullet view;

    public SlidingActor() {
        UnitCounter.addTick(10);
        UnitCounter.addTick(1);
        UnitCounter.addTick(2);

        this.controller = new Tower(this);
        this.view = new Bullet(this);

        this.options.setPlayer(this);
        this.options.setUnit(this.view);

        this.listLayout.setController(this.controller);
        // Every shot of this controller is a projectile of kind 3 (game.stage2.Actor.create).
        this.listLayout.setSpeed(3);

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
        // The range is fixed at 120 to 300; neither bonus nor boss stages change it.
        this.controller.getTargeter().setRange(120, 300);
        // Damage is 50, or 100 with unlock 23. The reload max is slideX (40).
        this.controller.setDamage(SlidingActor.speed
            + (GameData.isUnlocked(23) ? 50 : 0));
        this.controller.getArea().setMax(SlidingActor.slideX);
        // Health max is 150, plus 150 with unlock 24, plus 30 when counter 5 is full, up to 330.
        this.view.getBody().setMax(SlidingActor.slideY
            + (GameData.isUnlocked(24) ? 150 : 0)
            + (UnitCounter.isFull(5) ? 30 : 0));
        this.view.getBody().fill();
        this.getState().getPath().setLoop(true);
    }

    @Override
    public void onAct() {
        // Firing is stepped before the timeout check, so a volley may start on the act the actor
        // dies.
        this.listLayout.step();
        this.countdown.checkTimeout();
    }

    @Override
    public void onRelease() {
        this.options.reset();
        // The tower is disposed before the view is killed, and both fields are nulled afterward.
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
