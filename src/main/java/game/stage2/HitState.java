package game.stage2;

import com.calvotor.mobile.framework.c.Graphics;
import com.calvotor.mobile.framework.c.Platform;
import game.main.GameScene;
import game.stage.AudioManager2;
import game.stage.actor.CollisionFilter;

/**
 * Actor state: strike — hits the current target while its animation plays and
 * is removed when the animation ends or the host is disposed.
 */
public final class HitState extends Actor {

    /**
     * No-op cleanup: HitState holds no owned resources.
     */
    @Override
    public final void release() {}

    /**
     * Sets a collision filter on the targeter and offsets it from the host's
     * targeting offset.
     */
    @Override
    public final void onEnter() {
        AudioManager2.playSound("8");
        getView().getTargeter().setFilter(new CollisionFilter());
        // Aims 30 left of the host's own targeting offset, at the same vertical offset.
        getView().getTargeter().setRange(getHost().getTargeter().getNear() - 30, getHost().getTargeter().getFar());
    }

    /**
     * While a target exists, renders the strike clipped so that it reaches
     * only up to the target's position.
     */
    @Override
    public final void draw(Graphics g, int x, int height) {
        if (getView().getTargeter().getTarget() != null) {
            short[] sections;
            // Box of the strike frame for this kind at the current position, using the path's
            // mode.
            sections = getState().getPath().getMap().getBounds(getState().getY(), 0, getState().getPosition().getX(), getState().getPosition().getY(), getState().getPath().getMode(), 0, 0);
            g.setClip(sections[0] - GameScene.getInstance().getMapData().getX(),
                    sections[1] - GameScene.getInstance().getMapData().getY(),
                    Math.max(getView().getTargeter().getTarget().getState().getPosition().getX() - sections[0], 0),
                    sections[3]);
            getState().getPath().renderAt(g, getState().getPosition().getX() + x, getState().getPosition().getY() + height);
            // The clip is reset to the full screen so later drawing is unaffected.
            g.setClip(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
        }
    }

    /**
     * Fires at the current target each update and removes the actor when the
     * path finishes or the host is disposed.
     */
    @Override
    public final void update() {
        if (getHost().isDisposed()) {
            getTimer().kill();
        } else {
            getView().getTargeter().findTarget();
            if (getView().getTargeter().getTarget() != null) {
                // It fires on every update while a target exists, so one target takes repeated
                // hits over the animation.
                getView().fireAtTarget();
            }
            // onEnter() never enables looping here, so the end of the path is what removes the
            // strike.
            if (getState().getPath().isFinished()) {
                getTimer().kill();
            }
        }
    }
}
