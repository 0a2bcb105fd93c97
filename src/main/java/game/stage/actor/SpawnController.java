/*
 * Drives a Tower's fire cycle one step per call. While firing is disabled, it counts up the reload
 * area; once the area is full, it searches for a target and, on finding one, enables firing in
 * phase 1. While enabled, it creates a projectile for each tile pair the tower's path yields. When
 * that path finishes, it disables firing and returns to phase 0. setController must be called
 * before step, and setSpeed sets the first argument passed to Actor.create.
 */
package game.stage.actor;

import game.combat.Tower;
import game.stage2.Actor;

public final class SpawnController {

    private Tower controller;
    private Actor path;
    private int speed;

    public void step() {
        if (this.controller.isEnabled()) {
            // Each step that yields a tile pair creates a new projectile and replaces path.
            final short[] pos = this.controller.getState()
                .getPath().tilesAt(
                    this.controller.getState().getPosition().getX(),
                    this.controller.getState().getPosition().getY()
                );
            // A null result means no projectile this step, and path keeps the last one created.
            if (pos != null) {
                this.path = Actor.create(this.speed, pos[0], pos[1], this.controller);
            }
            // Checked after any spawn, so the final tile pair still launches before firing stops.
            if (this.controller.getState().getPath().isFinished()) {
                this.controller.setEnabled(false);
                // Clearing path lets callers such as PatrolActor see that no projectile is being
                // tracked.
                this.path = null;
                this.controller
                    .getState()
                    .getPath()
                    .setPhase(0);
                this.controller
                    .getState()
                    .getPath()
                    .setLoop(true);
            }
        } else {
            // When reload is full, a target is searched for. If none is found, the area stays full
            // and the search repeats on the next step.
            if (this.controller.getArea().getRemaining() == 0) {
                this.controller.getTargeter().findTarget();
                if (this.controller.getTargeter().getTarget() != null) {
                    // The area is reset only once a target is found, which starts the next reload.
                    this.controller.getArea().setValue(0);
                    this.controller.setEnabled(true);
                    this.controller
                        .getState()
                        .getPath()
                        .setPhase(1);
                }
            } else {
                // Adds one unit of reload per step while disabled.
                this.controller.getArea().add(1);
            }
        }
    }

    public void setController(final Tower controller) {
        this.controller = controller;
    }

    public void setSpeed(final int speed) {
        this.speed = speed;
    }

    /**
     * Returns the latest projectile created, or null before the first shot and after a volley
     * ends.
     */
    public Actor getPath() {
        return this.path;
    }

}
