package game.battle2;

import app.engine.Actor;
import app.engine.View2;
import game.battle.HitEffect;
import game.battle.shots.Projectile;

/**
 * Never returns a projectile. It fires the weapon directly and, when the aim contact comes from an
 * Actor, spawns a hit effect at the hotspot aimed at the top of the contact's bounds.
 */
public final class ActorView extends View2 {
	@Override
	public final Projectile createShot() {
		short[] hotspot;
		if ((hotspot = getOwner().getModel().getAnimation().getHotspot(getOwner().getModel().getPosition().getX(),
				getOwner().getModel().getPosition().getY())) != null) {
			if (getOwner().getWeapon().getAim().getContact() != null) {
				if ((getOwner().getWeapon().getAim().getContact().getSource() instanceof Actor)) {
					HitEffect.spawn(hotspot[0], hotspot[1],
							getOwner().getWeapon().getAim().getContact().getBounds().getTop());
				}
			}
			getOwner().getWeapon().fire();
		}
		return null;
	}
}
