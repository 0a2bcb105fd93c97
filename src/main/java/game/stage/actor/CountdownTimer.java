/*
 * Ends an actor once its health body is zero or below, first playing a sound and calling
 * UnitCounter.addTick(5); both setView and setTarget must run before checkTimeout.
 */
package game.stage.actor;

import app.task.ManagedTask;
import game.combat.Bullet;
import game.stage.AudioManager2;
import game.stage.UnitCounter;

public final class CountdownTimer {

    private Bullet view;
    private ManagedTask target;

    public void checkTimeout() {
        if (this.view.getBody().getValue() <= 0) {
            AudioManager2.playSound("12");
            UnitCounter.addTick(5);
            this.target.kill();
        }
    }

    public void setTarget(final ManagedTask target) {
        this.target = target;
    }

    public void setView(final Bullet view) {
        this.view = view;
    }

}
