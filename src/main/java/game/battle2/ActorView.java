/*
 * When the path has tiles at the current position, spawns a game.stage.Actor at the first two tile
 * values on the target's layer if the target's owner is an app.engine.Actor, then fires at the
 * target; returns null.
 */
package game.battle2;

import app.engine.Actor;
import app.engine.View2;

public final class ActorView extends View2 {
	@Override
	public final game.stage2.Actor createDrawable() {
		short[] hotspot;
		if ((hotspot = getGame().getState().getPath().tilesAt(getGame().getState().getPosition().getX(),
				getGame().getState().getPosition().getY())) != null) {
			if (getGame().getSound().getTargeter().getTarget() != null) {
				if ((getGame().getSound().getTargeter().getTarget().getOwner() instanceof Actor)) {
					game.stage.Actor.create(hotspot[0], hotspot[1],
							getGame().getSound().getTargeter().getTarget().getState().getLayer());
				}
			}
			getGame().getSound().fireAtTarget();
		}
		return null;
	}
}
