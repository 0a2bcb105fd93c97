package game.stage2;

import app.task.BoundedCounter;
import app.task.Vec2;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Mover;
import game.combat.PointListener;
import game.main.GameScene;
import game.stage.AudioManager2;

/**
 * Actor state: lobbed attack — the actor travels toward the host's target
 * position and, on arrival, hits an area around the grid cell it landed on.
 *
 * <p>In phase 0 it moves toward the target; on arrival it attacks the area and
 * switches to phase 1. In phase 1 the actor is removed once the path finishes.
 * The counter tracks the flight progress and shapes its vertical arc.
 */
public final class ShieldState extends Actor implements PointListener {
    /**
     * Counts flight ticks. Its maximum comes from the horizontal distance in onEnter().
     */
    private BoundedCounter gauge;
    private Mover sprite;

    /**
     * Sets the point's vertical offset from the counter's distance to its
     * mid-point, giving the flight an arc.
     */
    @Override
    public final void onBulletFired(Vec2 impact) {
        // Before the midpoint the offset is negative and shrinks toward 0. After it, the offset
        // starts at 3 and grows. For example, max 20: remaining 15 gives -5, and remaining 5 gives
        // 8.
        if (gauge.getRemaining() > gauge.getMax() / 2) {
            // Multiplying and then dividing by 100 leaves the integer unchanged.
            impact.setY(-(gauge.getRemaining() - gauge.getMax() / 2) * 100 / 100);
        } else {
            impact.setY((gauge.getMax() / 2 - gauge.getRemaining()) * 100 / 100 + 3);
        }
    }

    /**
     * Releases the mover.
     */
    @Override
    public final void release() {
        sprite.clearOwner();
        sprite = null;
    }

    /**
     * Sets a custom offset, aims the mover at the host's target position, adds
     * move flag 4 to the state's angle, registers this as the point listener, and
     * sets the counter's maximum from the horizontal distance to the target.
     */
    @Override
    public final void onEnter() {
        AudioManager2.playSound("18");
        getView().getTargeter().setRange(-10, 10);
        sprite.getDelta().setX(10);
        // The host's targeter must hold a target when this actor is created; the target is not
        // null-checked here.
        sprite.getTarget().copyFrom(getHost().getTargeter().getTarget().getState().getPosition());
        // The OR keeps the angle's own bits and adds bit 4.
        sprite.setMoveFlags(getState().getAngle() | 4);
        getState().getPath().setLoop(true);
        sprite.setListener(this);
        // The distance is divided by the speed of 10, so max equals the flight ticks: 200 px gives
        // 20. A target to the left gives a negative max.
        gauge.setMax((sprite.getTarget().getX() - getState().getPosition().getX()) / 10);
    }

    /**
     * Renders the projectile at its current position.
     */
    @Override
    public final void draw(Graphics g, int x, int height) {
        getState().getPath().renderAt(g, getState().getPosition().getX() + x, getState().getPosition().getY() + height);
    }

    /**
     * Phase 0: on arrival, attacks the grid rectangle around the landing
     * position and switches to phase 1; otherwise keeps moving.
     * Phase 1: removes the actor once the path finishes.
     */
    @Override
    public final void update() {
        int x2;
        int x;
        int height;
        int x1;
        if (!(getState().getPath().getPhase() == 1)) {
            if (sprite.isAtTarget()) {
                // The landing point in the view's layer is turned into grid coordinates before the
                // area is built.
                Vec2.ORIGIN.setX(getView().getState().getPosition().getX());
                Vec2.ORIGIN.setY(getView().getState().getLayer());
                Vec2.ORIGIN.copyFrom(GameScene.getInstance().getMapGrid().alignToCell(Vec2.ORIGIN));
                // x1 and x2 are the left and top edges; x and height are the right and bottom
                // edges. Each extends by reach 1 before and reach 2 after the landing cell.
                x1 = Vec2.ORIGIN.getX() - GameScene.getInstance().getMapGrid().toPixelX(1);
                x2 = Vec2.ORIGIN.getY() - GameScene.getInstance().getMapGrid().toPixelY(1);
                x = Vec2.ORIGIN.getX() + GameScene.getInstance().getMapGrid().toPixelX(2);
                height = Vec2.ORIGIN.getY() + GameScene.getInstance().getMapGrid().toPixelY(2);
                AudioManager2.playSound("28");
                getView().attackArea(x1, x2, x, height);
                getState().getPath().setPhase(1);
                // X is cleared together with the switch to phase 1.
                getState().setX(0);
            } else {
                // The gauge gains one per moving tick, matching the tick count its maximum was
                // sized for.
                gauge.add(1);
                sprite.moveTowardTarget();
            }
        } else {
            if (getState().getPath().isFinished()) {
                getTimer().kill();
            }
        }
    }

    /**
     * Constructs the state with an owned counter and mover.
     */
    public ShieldState() {
        gauge = new BoundedCounter();
        sprite = new Mover(this);
    }
}
