/*
 * Runs a shooting actor whose Tower fires through a SpawnController each act, with targets
 * filtered by a CollisionFilter. A CountdownTimer ends the actor when its health bar empties.
 * onIdle picks the range end by stage type. It then sets damage and reload from static bases plus
 * unlock and counter bonuses, and sizes and fills health. Construction calls UnitCounter.addTick
 * with 7 and 2.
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

public final class MenuPanel extends Actor implements ControllerHolder {

    private static int headerY = 20;
    private static int panelWidth = 120;
    private static int menuY = 20;

    private SkillAction options = new SkillAction();
    private SpawnController listLayout = new SpawnController();
    private CountdownTimer cursor = new CountdownTimer();
    private Tower sprite;
    private Bullet view;

    public MenuPanel() {
        UnitCounter.addTick(7);
        UnitCounter.addTick(2);

        this.sprite = new Tower(this);
        this.view = new Bullet(this);

        this.options.setPlayer(this);
        this.options.setUnit(this.view);

        this.listLayout.setController(this.sprite);
        // Every shot of this controller is a projectile of kind 0 (game.stage2.Actor.create).
        this.listLayout.setSpeed(0);

        // The two setters are independent of each other, but both must run before the first
        // checkTimeout.
        this.cursor.setView(this.view);
        this.cursor.setTarget(this.getTimer());

        this.sprite.getTargeter().setFilter(new CollisionFilter());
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
            // The range starts at 0 here. Its end is 378 on bonus stages and 270 on boss stages
            // unless unlock 16 is set, and 540 otherwise.
            this.sprite.getTargeter().setRange(0, 378);
        } else if (GameProgress.getInstance().isBossStage()
            && !GameData.isUnlocked(16)) {
            this.sprite.getTargeter().setRange(0, 270);
        } else {
            this.sprite.getTargeter().setRange(0, 540);
        }
        // Damage is 20, plus 50 with unlock 23, plus 5 when counter 7 is full: 20, 25, 70 or 75.
        this.sprite.setDamage(menuY
            + (GameData.isUnlocked(23) ? 50 : 0)
            + (UnitCounter.isFull(7) ? 5 : 0));
        // Reload max is 20, less 5 for each of unlocks 0 and 19, so it runs from 20 down to 10.
        this.sprite.getArea().setMax(headerY
            + (GameData.isUnlocked(0) ? -5 : 0)
            + (GameData.isUnlocked(19) ? -5 : 0));
        // Health max is 120, plus 150 with unlock 24, plus 30 when counter 5 is full, up to 300.
        this.view.getBody().setMax(panelWidth
            + (GameData.isUnlocked(24) ? 150 : 0)
            + (UnitCounter.isFull(5) ? 30 : 0));
        this.view.getBody().fill();
        this.getState().getPath().setLoop(true);
    }

    @Override
    public void onAct() {
        this.listLayout.step();
        this.cursor.checkTimeout();
    }

    @Override
    public void onRelease() {
        this.options.reset();
        // The tower is disposed before the view is killed, and both references are cleared so the
        // released panel holds neither.
        this.sprite.dispose();
        this.view.kill();
        this.view = null;
        this.sprite = null;
    }

    // ControllerHolder 接口

    @Override
    public TurnControl getController() {
        return this.options;
    }

}
