/*
 * Runs an area-attack actor. In phase 0 it moves to phase 1 at once when it sits on a Turret cell,
 * and otherwise only after its Tower finds a target. In phase 1, when its own path is at step 3
 * with counter 0, it attacks a rectangle. On a turret it uses stage 0 around the turret and then
 * advances the turret. Elsewhere it uses stage 1 around a grid-aligned point and starts a
 * TileLayer animation that drawActor renders. Its timer is killed once the path and any animation
 * have finished.
 */
package game.stage.actor;

import app.engine.Actor;
import app.task.Vec2;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Tower;
import game.main.GameScene;
import game.stage.AudioManager2;
import game.stage.GameData;
import game.stage.Turret;
import game.stage.UnitCounter;
import app.sprite.TileLayer;

public final class TrackingActor extends Actor {

    private static int baseRange = 10;
    private static int rangeBonus = 80;

    private Tower controller;
    /**
     * Null until the non-turret attack creates it; drawActor and onAct skip it while it is null.
     */
    private TileLayer innerScreen;

    public TrackingActor() {
        UnitCounter.addTick(8);
        UnitCounter.addTick(1);

        this.controller = new Tower(this);
    }

    // Actor 成员方法

    private void updateViewport(final Vec2 point, final int stage) {
        // The extent before the point uses toPixel of stage and the extent after uses stage + 1,
        // so the rectangle need not be centred on the point.
        int left = point.getX() - GameScene.getInstance().getMapGrid().toPixelX(stage);
        int top = point.getY() - GameScene.getInstance().getMapGrid().toPixelY(stage);
        int right = point.getX() + GameScene.getInstance().getMapGrid().toPixelX(stage + 1);
        int bottom = point.getY() + GameScene.getInstance().getMapGrid().toPixelY(stage + 1);
        AudioManager2.playSound("20");
        this.controller.attackArea(left, top, right, bottom);
    }

    // Actor 方法重写

    @Override
    public boolean canAct() {
        return super.canAct()
            && this.getState()
                .getPath()
                .getPhase() == 0;
    }

    @Override
    public void drawActor(Graphics g, int x, int y) {
        if (this.innerScreen != null) {
            this.innerScreen.renderAt(g, x, y);
        }
    }

    @Override
    public void onIdle() {
        // The search range is -30 to +10.
        this.controller.getTargeter().setRange(-30, +10);
        // Damage is 80, plus 100 with unlock 17, plus 20 when counter 2 is full, up to 200.
        this.controller.setDamage(rangeBonus
            + (GameData.isUnlocked(17) ? 100 : 0)
            + (UnitCounter.isFull(2) ? 20 : 0));
        this.getState().getPath().setLoop(true);
    }

    @Override
    public void onAct() {
        if (this.getState().getPath().getPhase() == 1) {
            if (this.getState().getPath().getStep() == 3
                && this.getState().getPath().getCounter() == 0) {
                if (this.getCell() instanceof Turret) {
                    final Turret turret = (Turret) this.getCell();
                    this.updateViewport(turret.getScreenPosition(), 0);
                    turret.advance();
                } else {
                    // Vec2.ORIGIN is reused as a scratch point; its X first holds the position X
                    // and is then replaced by the screen X of the cell holding that point.
                    Vec2.ORIGIN.setX(this.controller.getState().getPosition().getX());
                    // Y comes from the controller's layer, not from its position Y.
                    Vec2.ORIGIN.setY(this.controller.getState().getLayer());
                    Vec2.ORIGIN.setX(GameScene.getInstance().getMapGrid().alignToCell(Vec2.ORIGIN).getX());
                    this.updateViewport(Vec2.ORIGIN, 1);
                    this.innerScreen = new TileLayer(this.getState().getPath().getMap());
                    this.innerScreen.setTileIndex(this.getState().getPath().getTileIndex());
                    // The animation takes the path's map and tile index and starts in phase 2.
                    this.innerScreen.setPhase(2);
                }
            }
            if (this.innerScreen != null) {
                this.innerScreen.advance();
            }
            // Without an inner screen only the path must finish; with one, its animation must
            // finish too.
            if (this.getState().getPath().isFinished()
                && (this.innerScreen == null
                    || this.innerScreen != null && this.innerScreen.isFinished())) {
                this.getTimer().kill();
            }
        } else {
            // A turret cell skips the target search.
            if (this.getCell() instanceof Turret) {
                this.getState().getPath().setPhase(1);
            } else {
                this.controller.getTargeter().findTarget();
                if (this.controller.getTargeter().getTarget() != null) {
                    this.getState().getPath().setPhase(1);
                }
            }
        }
    }

    @Override
    public void onRelease() {
        this.controller.dispose();
        this.controller = null;
        // Cleared so no animation is kept after release.
        this.innerScreen = null;
    }

}
