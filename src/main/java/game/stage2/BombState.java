package game.stage2;

import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Mover;
import game.main.GameScene;

/**
 * Actor state: moving bomb — travels until it finds a target, hits it and
 * plays its second phase before it is removed.
 *
 * <p>In phase 0 it moves and keeps its layer in step with the grid row it is
 * in; hitting a target switches the path to phase 1. In phase 1 the actor is
 * removed once the path finishes.
 *
 * @see ShootState
 */
public final class BombState extends Actor {
    private Mover sprite;

    /**
     * Releases the mover.
     */
    @Override
    public final void release() {
        sprite.clearOwner();
        sprite = null;
    }

    /**
     * Sets the targeting offset to -25/25, speed to 10, moves along the state's
     * angle, and enables path looping.
     */
    @Override
    public final void onEnter() {
        // The targeting offset is 25 left and 25 down, lower than the other moving states.
        getView().getTargeter().setRange(-25, 25);
        sprite.getDelta().setX(10);
        sprite.setMoveFlags(getState().getAngle());
        getState().getPath().setLoop(true);
    }

    /**
     * Renders the projectile at its current position.
     */
    @Override
    public final void draw(Graphics g, int x, int height) {
        getState().getPath().renderAt(g, getState().getPosition().getX() + x, getState().getPosition().getY() + height);
    }

    /**
     * Phase 0: on a target, spawns a hit effect for building targets, fires and
     * switches to phase 1; otherwise moves. Updates the layer from the grid row.
     * Phase 1: removes the actor once the path finishes.
     */
    @Override
    public final void update() {
        if (!(getState().getPath().getPhase() == 1)) {
            getView().getTargeter().findTarget();
            if (getView().getTargeter().getTarget() != null) {
                // The hit effect spawns only for building targets, at this actor's position, before
                // firing.
                if (getView().getTargeter().getTarget().getOwner() instanceof app.engine.Actor) {
                    game.stage.Actor.create(getState().getPosition().getX(), getState().getPosition().getY(), getView().getTargeter().getTarget().getState().getLayer());
                }
                getView().fireAtTarget();
                getState().getPath().setPhase(1);
                // X is cleared together with the switch to phase 1.
                getState().setX(0);
            } else {
                sprite.moveByFlags();
            }
            // The layer follows the grid row on every phase 0 tick, including the hit tick.
            // Actor.resume() turns it into the draw priority.
            getState().setLayer(GameScene.getInstance().getMapGrid().alignToCell(getState().getPosition()).getY());
        } else {
            if (getState().getPath().isFinished()) {
                getTimer().kill();
            }
        }
    }

    /**
     * Returns the underlying mover.
     */
    public final Mover getSprite() {
        // Returns null after dispose(), because release() clears the mover.
        return sprite;
    }

    /**
     * Constructs the state with an owned mover.
     */
    public BombState() {
        sprite = new Mover(this);
    }
}
