/*
 * Runs a three-step sequence started by trigger(): the start state plays path phase 3, the wind-up
 * plays phase 4, and the dash state moves the actor at speed 800 toward X equal to the map's pixel
 * width on its row, killing its animator on arrival. Each step advances in update once the path
 * reports finished.
 */
package game.battle2;

import app.engine.Scene;
import app.engine.SceneWrapper;
import game.main.GameScene;

public final class PhaseScene extends SceneWrapper {
	private int windupState;
	private int dashSpeed = 800;
	private int startState;
	private int retryState;
	private int exitState;

	public PhaseScene(Scene scene) {
		super(scene);
		// Allocated in the order start, retry, exit, windup; retry is the dash state.
		int state = getNode().allocate();
		startState = state;
		state = getNode().allocate();
		retryState = state;
		state = getNode().allocate();
		exitState = state;
		state = getNode().allocate();
		windupState = state;
	}

	@Override
	public final void update() {
		getInner().update();
		int state;
		if (getNode().getIndex() == startState) {
			state = 1;
		} else {
			state = 0;
		}
		if (state != 0 && getGame().getState().getPath().isFinished()) {
			// The node is unlocked so setIndex can switch it, and relocked only when the switch
			// succeeded.
			getNode().unlock();
			if (getNode().setIndex(windupState)) {
				getNode().lock();
				getGame().getState().getPath().setPhase(4);
			}
		}

		if (getNode().getIndex() == windupState) {
			state = 1;
		} else {
			state = 0;
		}
		// The checks run in sequence within one update, so a state entered above is tested again
		// in the same pass.
		if (state != 0 && getGame().getState().getPath().isFinished()) {
			getNode().unlock();
			if (getNode().setIndex(retryState)) {
				getNode().lock();
				// dash towards the exit on the current row
				getGame().getState().setX(0);
				getGame().getTimerRef().getDelta().setX(dashSpeed);
				getGame().getTimerRef().getTarget().setX(GameScene.getInstance().getMapGrid().getPixelWidth());
				getGame().getTimerRef().getTarget().setY(getGame().getState().getPosition().getY());
				getGame().getState().setAngle(2);
				getGame().getState().getPath().setPhase(5);
				getGame().getState().getPath().setLoop(true);
			}
		}

		if (getNode().getIndex() == retryState) {
			state = 1;
		} else {
			state = 0;
		}
		if (state != 0) {
			if (getGame().getTimerRef().isAtTarget()) {
				getGame().getAnimator().kill();
			} else {
				getGame().getTimerRef().moveTowardTarget();
			}
		}
	}

	public final void trigger() {
		int index = getNode().getIndex();
		// Repeated calls during the sequence return early, so further hits below half health do
		// not restart it.
		if (index == startState || index == windupState || index == retryState) {
			return;
		}
		getNode().unlock();
		if (getNode().setIndex(startState)) {
			getNode().lock();
			getGame().getState().setX(0);
			getGame().getState().getPath().setTileIndex(getGame().getState().getY());
			getGame().getState().getPath().setPhase(3);
		}
	}

	@Override
	public final void reset() {
		getInner().reset();
	}
}
