package game.stage2;

import app.engine.Cell;
import app.task.Vec2;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Mover;
import game.main.GameScene;
import game.stage.AudioManager2;
import game.stage.Turret;

/**
 * Actor state: moving projectile that stops on a target or an inactive turret.
 *
 * <p>In phase 0 it moves forward; hitting a target or reaching an inactive
 * Turret switches the path to phase 1. In phase 1 the actor is removed once
 * the path finishes.
 */
public final class AttackState extends Actor {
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
     * Sets the targeting offset to -30/10, speed to 8, moves along the state's
     * angle, and enables path looping.
     */
    @Override
    public final void onEnter() {
        // The speed is 8, slower than the other moving states' 10; the targeting offset is 30 left
        // and 10 down.
        AudioManager2.playSound("17");
        getView().getTargeter().setRange(-30, 10);
        sprite.getDelta().setX(8);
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
     * Phase 0: fires at a found target, or moves and checks the cell behind the
     * position for an inactive turret; either ends in phase 1.
     * Phase 1: removes the actor once the path finishes.
     */
    @Override
    public final void update() {
        // Phase 1 is the end sequence. Targeting and movement run only in phase 0.
        if (!(getState().getPath().getPhase() == 1)) {
            getView().getTargeter().findTarget();
            if (getView().getTargeter().getTarget() != null) {
                getView().fireAtTarget();
                getState().getPath().setPhase(1);
                // X is cleared together with each switch to phase 1, on both branches.
                getState().setX(0);
            } else {
                sprite.moveByFlags();
                // Probes half a cell behind the position in the actor's row. For example, X 160
                // with cell size 40 probes 140.
                Vec2.ORIGIN.setX(getState().getPosition().getX() - GameScene.getInstance().getMapGrid().getSpacingX() / 2);
                Vec2.ORIGIN.setY(getState().getLayer());
                Cell n = GameScene.getInstance().getMapGrid().getCellAtScreen(Vec2.ORIGIN);
                // instanceof is false for an empty cell (null), so movement continues.
                if (n instanceof Turret && !((Turret) n).isActive()) {
                    getState().getPath().setPhase(1);
                    getState().setX(0);
                }
            }
        } else {
            // In phase 1 the actor no longer moves or fires; it only waits for the path to end.
            if (getState().getPath().isFinished()) {
                getTimer().kill();
            }
        }
    }

    /**
     * Constructs the state with an owned mover.
     */
    public AttackState() {
        sprite = new Mover(this);
    }
}
