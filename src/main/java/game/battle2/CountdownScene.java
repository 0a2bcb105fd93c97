/*
 * Drops the actor onto its lane: reset() switches to the drop state when setIndex accepts it and
 * puts the actor at Y 0 with looping tile 7. Each update after the inner scene's then moves it
 * down until Y equals layer plus peak height, where the game is paused and the inner scene is
 * reset.
 */
package game.battle2;

import app.engine.Scene;
import app.engine.SceneWrapper;
import game.main.GameScene;

public final class CountdownScene extends SceneWrapper {
	private int dropState = 0;

	public CountdownScene(Scene scene) {
		super(scene);
		this.dropState = getNode().allocate();
	}

	@Override
	public final void update() {
		getInner().update();
		int y;
		if (isDropping()) {
			boolean landed;
			// Landing needs an exact match, which the clamp below ensures: with layer 100 and peak
			// 25, Y 120 falls to 130, is clamped to 125, and lands on the next update.
			if (getGame().getState().getPosition().getY() == getGame().getState().getLayer()
					+ GameScene.getInstance().getMapGrid().getPeakHeight()) {
				landed = true;
			} else {
				landed = false;
			}
			if (landed) {
				getGame().getState().setX(-1);
				getGame().getState().setY(0);
				getGame().getState().getPath().setTileIndex(0);
				getGame().pause();
				getInner().reset();
			} else {
				// fall by 10 per update, clamped to the lane
				getGame().getState().getPosition().setY(
						y = getGame().getState().getPosition().getY() + 10);
				if (getGame().getState().getPosition().getY() > getGame().getState().getLayer()
						+ GameScene.getInstance().getMapGrid().getPeakHeight()) {
					getGame().getState().getPosition().setY(
							getGame().getState().getLayer()
									+ GameScene.getInstance().getMapGrid().getPeakHeight());
				}
			}
		}
	}

	public final boolean isDropping() {
		return getNode().getIndex() == this.dropState;
	}

	@Override
	public final void reset() {
		if (getNode().setIndex(this.dropState)) {
			getGame().getState().getPath().setTileIndex(7);
			getGame().getState().getPath().setLoop(true);
			getGame().getState().getPosition().setY(0);
			getGame().getState().setX(0);
		}
	}
}
