/*
 * Runs an actor with a health bar and a progress counter. Each time the counter fills, it is reset
 * and a score is added to the scene, scaled by BarrierActor's shared percentage. The score base
 * starts at stepValue on idle, and resetCounter sets it to 0, which stops scoring. A
 * CountdownTimer ends the actor when health reaches zero.
 */
package game.stage.actor;

import app.engine.Actor;
import app.task.BoundedCounter;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Bullet;
import game.main.GameScene;
import game.stage.GameData;
import game.stage.UnitCounter;
import game.battle.ControllerHolder;
import game.battle.SkillAction;
import game.battle.TurnControl;

public final class ProgressActor extends Actor implements ControllerHolder {

    private static int maxValue = 100;
    private static int stepValue = 25;
    private static int startValue = 100;

    private int counter;
    private SkillAction options = new SkillAction();
    private CountdownTimer countdown = new CountdownTimer();
    private BoundedCounter progress = new BoundedCounter();
    private Bullet view = new Bullet(this);

    public ProgressActor() {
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
        // Progress max is 100. onAct counts it up by one per act and resets it to 0 once nothing
        // remains.
        this.progress.setMax(ProgressActor.maxValue);
        // Score base. BarrierActor.scaleBy(25) gives 25 while currentSize is 100, 100 at size 400
        // and 30 at size 120.
        this.counter = ProgressActor.stepValue;
        this.view.getBody().setMax(ProgressActor.startValue
            + (GameData.isUnlocked(24) ? 150 : 0)
            + (UnitCounter.isFull(5) ? 30 : 0));
        this.view.getBody().fill();
        this.getState().getPath().setLoop(true);
    }

    @Override
    public void onAct() {
        // A full counter is reset in the same act that scores, so the score lands once per fill
        // cycle.
        if (this.progress.getRemaining() == 0) {
            this.progress.setValue(0);
            // After resetCounter the counter is 0, so the score is skipped while the cycle keeps
            // running.
            if (this.counter > 0) {
                GameScene.getInstance()
                    .addScore(BarrierActor.scaleBy(this.counter));
                GameScene.getInstance();
            }
        } else {
            this.progress.add(1);
        }
        this.countdown.checkTimeout();
    }

    @Override
    public void onRelease() {
        this.options.reset();
        this.view.kill();
        this.view = null;
        // progress is nulled too, so onAct must not run after release.
        this.progress = null;
    }

    // ControllerHolder 接口

    @Override
    public TurnControl getController() {
        return this.options;
    }

    /**
     * Returns the health view, or null after release.
     */
    public Bullet getView() {
        return this.view;
    }

    public void resetCounter() {
        // Scoring stops until the next onIdle sets the counter back to stepValue.
        this.counter = 0;
    }

}
