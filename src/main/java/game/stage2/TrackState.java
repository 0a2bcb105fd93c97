package game.stage2;

import com.calvotor.mobile.framework.c.Graphics;

/**
 * Actor state: tracker — takes over the host turret's target and hits it at
 * the target's position.
 *
 * <p>When the target changes, a hit effect is spawned for entity targets;
 * while the path yields a layout, the actor fires at the target. When the path
 * finishes the actor is removed.
 */
public final class TrackState extends Actor {
    /**
     * Held only to compare identity against the current target.
     */
    private Object lastTarget;

    /**
     * Clears the held target reference.
     */
    @Override
    public final void release() {
        lastTarget = null;
    }

    /**
     * Copies the host's target and snaps the actor's position to the target's
     * location; without a target the actor is removed.
     */
    @Override
    public final void onEnter() {
        // The host's target is copied once. The targeter is never refreshed later, so the same
        // target is kept.
        getView().getTargeter().setTarget(getHost().getTargeter().getTarget());
        if (getView().getTargeter().getTarget() != null) {
            // The position is snapped once to where the target stood at entry.
            getState().getPosition().copyFrom(getView().getTargeter().getTarget().getState().getPosition());
        } else {
            // Without a target the actor is killed at once. draw() and update() still check for
            // null in the meantime.
            getTimer().kill();
        }
    }

    /**
     * Renders the tracking marker at the snapped position.
     */
    @Override
    public final void draw(Graphics g, int x, int height) {
        if (getView().getTargeter().getTarget() != null) {
            getState().getPath().renderAt(g, getState().getPosition().getX() + x, getState().getPosition().getY() + height);
        }
    }

    /**
     * Detects target change; spawns a hit effect at the actor's position for
     * building targets. Fires at the target while the path yields a layout.
     * End of path kills the tracker.
     */
    @Override
    public final void update() {
        if (getView().getTargeter().getTarget() != null) {
            // Identity compare: the hit effect spawns once per new target. Since lastTarget starts
            // null, the first update with a target always spawns it.
            if (lastTarget != getView().getTargeter().getTarget()) {
                lastTarget = getView().getTargeter().getTarget();
                if (getView().getTargeter().getTarget().getOwner() instanceof app.engine.Actor) {
                    game.stage.Actor.create(getState().getPosition().getX(), getState().getPosition().getY(), getView().getTargeter().getTarget().getState().getLayer());
                }
            }
            // It fires only on frames whose layout is non-null, so damage falls on those animation
            // frames rather than every tick.
            if (getState().getPath().tilesAlt(getState().getPosition().getX(), getState().getPosition().getY()) != null) {
                getView().fireAtTarget();
            }
        }
        // This is checked even without a target, so the path end always removes the tracker.
        if (getState().getPath().isFinished()) {
            getTimer().kill();
        }
    }

    /**
     * No-arg constructor: no subsystems needed; uses base defaults.
     */
    public TrackState() {}
}
