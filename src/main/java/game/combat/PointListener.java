/*
 * Receives Mover's per-step delta copy, which it may change for that step.
 */
package game.combat;

import app.task.Vec2;

public interface PointListener {
   void onBulletFired(Vec2 delta);
}
