package game.battle2;

import app.engine.Scene;
import app.engine.SceneWrapper;
import game.main.Game;

/**
 * Drops the actor from Y 0 down to its lane, then resets it to kind 0 and finishes.
 */
public final class CountdownScene extends SceneWrapper {
	private int dropState = 0;

	public CountdownScene(Scene scene) {
		super(scene);
		this.dropState = getInner().newState();
	}

	@Override
	public final void update() {
		getDelegate().update();
		int y;
		if (isDropping()) {
			boolean landed;
			// Exact equality works because the clamp below stops the fall exactly on the lane.
			// With lane plus top at 95, Y goes 90, then 100, is clamped to 95, and the next update
			// lands.
			if (getGame().getModel().getPosition().getY() == getGame().getModel().getLane()
					+ Game.getInstance().getStage().getTop()) {
				landed = true;
			} else {
				landed = false;
			}
			if (landed) {
				getGame().getModel().setFacing(-1);
				getGame().getModel().setKind(0);
				getGame().getModel().getAnimation().setSkin(0);
				getGame().refresh();
				finish();
			} else {
				// fall by 10 per update, clamped to the lane
				getGame().getModel().getPosition().setY(
						y = getGame().getModel().getPosition().getY() + 10);
				if (getGame().getModel().getPosition().getY() > getGame().getModel().getLane()
						+ Game.getInstance().getStage().getTop()) {
					getGame().getModel().getPosition().setY(
							getGame().getModel().getLane()
									+ Game.getInstance().getStage().getTop());
				}
			}
		}
	}

	public final boolean isDropping() {
		return getInner().getState() == this.dropState;
	}

	@Override
	public final void start() {
		if (getInner().enter(this.dropState)) {
			getGame().getModel().getAnimation().setSkin(7);
			getGame().getModel().getAnimation().setLoop(true);
			// The drop always starts from the top of the screen.
			getGame().getModel().getPosition().setY(0);
			getGame().getModel().setFacing(0);
		}
	}
}
