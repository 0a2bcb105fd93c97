package game.battle2;

import app.engine.View2;
import game.battle.shots.Projectile;

/**
 * Creates a projectile of a fixed type at the owner's animation hotspot.
 */
public final class SpawnView extends View2 {
	private int shotType;

	public SpawnView(int shotType) {
		this.shotType = shotType;
	}

	@Override
	public final Projectile createShot() {
		short[] hotspot;
		if ((hotspot = getOwner().getModel().getAnimation().getHotspot(getOwner().getModel().getPosition().getX(),
				getOwner().getModel().getPosition().getY())) != null) {
			return Projectile.create(this.shotType, hotspot[0], hotspot[1], getOwner().getWeapon());
		}
		// No hotspot for the current frame means no shot.
		return null;
	}
}
