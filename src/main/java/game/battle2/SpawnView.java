/*
 * Creates a game.stage2.Actor of the stored shot type at the path's tile pair under the current
 * position, tied to the game's sound; returns null when the path has no tiles there.
 */
package game.battle2;

import app.engine.View2;
import game.stage2.Actor;

public final class SpawnView extends View2 {
	private int shotType;

	public SpawnView(int shotType) {
		this.shotType = shotType;
	}

	@Override
	public final Actor createDrawable() {
		short[] hotspot;
		if ((hotspot = getGame().getState().getPath().tilesAt(getGame().getState().getPosition().getX(),
				getGame().getState().getPosition().getY())) != null) {
			return Actor.create(this.shotType, hotspot[0], hotspot[1], getGame().getSound());
		}
		return null;
	}
}
