package game.stage2;

import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Mover;

/**
 * Actor state: forward pursuit — the projectile moves until it finds a target,
 * then hits it and is removed.
 */
public final class ChaseState extends Actor {
    private Mover sprite;

    /**
     * Releases the mover.
     */
    @Override
    public final void release() {
        // Called from dispose() before the state is cleared; the mover must not be used
        // afterwards.
        sprite.clearOwner();
        sprite = null;
    }

    /**
     * Sets the targeting offset to -25/10, speed to 10, moves along the state's
     * angle, and enables path looping.
     */
    @Override
    public final void onEnter() {
        // The targeting offset is 25 left and 10 down of the actor.
        getView().getTargeter().setRange(-25, 10);
        sprite.getDelta().setX(10);
        sprite.setMoveFlags(getState().getAngle());
        getState().getPath().setLoop(true);
    }

    /**
     * Renders the moving projectile at its current position.
     */
    @Override
    public final void draw(Graphics g, int x, int height) {
        getState().getPath().renderAt(g, getState().getPosition().getX() + x, getState().getPosition().getY() + height);
    }

    /**
     * Refreshes target acquisition. If a target exists, spawns a hit effect for
     * entity targets, fires and removes the actor; otherwise keeps moving.
     */
    @Override
    public final void update() {
        getView().getTargeter().findTarget();
        if (getView().getTargeter().getTarget() != null) {
            // The hit effect is spawned only for building targets, at this actor's current position
            // and before the hit is applied.
            if (getView().getTargeter().getTarget().getOwner() instanceof app.engine.Actor) {
                game.stage.Actor.create(getState().getPosition().getX(), getState().getPosition().getY(), getView().getTargeter().getTarget().getState().getLayer());
            }
            getView().fireAtTarget();
            // The actor is removed on the same tick it hits, with no second phase, unlike the bomb
            // and phase-based states.
            getTimer().kill();
        } else {
            // It moves only while nothing is targeted. Actor.resume() removes it once it leaves
            // the horizontal bounds.
            sprite.moveByFlags();
        }
    }

    /**
     * Constructs the state with an owned mover.
     */
    public ChaseState() {
        sprite = new Mover(this);
    }
}
