/*
 * Scales the X of the given speed vector when the actor stands on a Turret cell: to 70 percent if
 * the turret is inactive, 85 percent if active; other cells leave it unchanged.
 */
package game.battle2;

import app.engine.Cell;
import app.task.Vec2;
import game.stage.Turret;
import game.combat.PointListener;
import game.main.GameScene;

public final class ActorListener implements PointListener {
	private BaseActor actor;

	public ActorListener(BaseActor actor) {
		this.actor = actor;
	}

	@Override
	public final void onBulletFired(Vec2 speed) {
		Cell cell;
		if (((cell = GameScene.getInstance().getMapGrid().getCellAtScreen(this.actor.getState()
				.getPosition())) != null) && ((cell instanceof Turret))) {
			if (!((Turret) cell).isActive()) {
				speed.setX(speed.getX() * 70 / 100);
			} else {
				speed.setX(speed.getX() * 85 / 100);
			}
		}
	}
}
