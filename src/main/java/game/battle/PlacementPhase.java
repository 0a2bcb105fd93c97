/*
 * Adds two states, 5 and 6, on top of ActionPhase by writing the inherited state field directly.
 * In state 5 it waits for the animation path to finish, then fires the tower. In state 6 it keeps
 * checking for a target. While a target remains it counts the tower's area counter up, and once
 * the counter is exhausted it resets it and returns to state 5 to fire again. When the target is
 * lost it begins again.
 */
package game.battle;

import game.combat.Tower;

public final class PlacementPhase extends ActionPhase {

    private Tower view;

    private void enterPhase() {
        // Writing state directly sets the state without going through begin, interrupt or finish,
        // and path phase 4 is chosen here rather than in onStateChanged.
        this.state = 5;
        this.getScreen().getState().getPath().setPhase(4);
    }

    @Override
    public final void update() {
        super.update();
        if (this.isBeginning()) {
            this.view.getTargeter().findTarget();
            if (this.view.getTargeter().getTarget() != null) {
                this.enterPhase();
                // If the area counter still has room when a target appears, the path counter is
                // stepped back one and the phase jumps straight to state 6. No shot is fired until
                // the counter runs out.
                if (this.view.getArea().getRemaining() != 0) {
                    this.getScreen().getState().getPath().setCounter(this.getScreen().getState().getPath().getCounter() - 1);
                    this.state = 6;
                }
            } else if (this.view.getArea().getRemaining() != 0) {
                // With no target in sight, the area counter still advances one step per update
                // while it has room.
                this.view.getArea().add(1);
            }
        }

        if (this.state == 5) {
            // The shot is taken only once the phase 4 animation has completed, so firing waits on
            // the path.
            if (this.getScreen().getState().getPath().isFinished()) {
                this.view.fireAtTarget();
                this.state = 6;
            }
        }

        if (this.state == 6) {
            this.view.getTargeter().findTarget();
            if (this.view.getTargeter().getTarget() == null) {
                // Losing the target restarts the phase through begin, which sends onStateChanged
                // back to phase 0 and the column 1 delta.
                this.begin();
            } else if (this.view.getArea().getRemaining() != 0) {
                this.view.getArea().add(1);
            } else {
                // Resetting the counter to 0 starts the next cycle from empty before the next
                // shot.
                this.view.getArea().setValue(0);
                this.enterPhase();
            }
        }

    }

    public final void setView(Tower view) {
        this.view = view;
    }
}
