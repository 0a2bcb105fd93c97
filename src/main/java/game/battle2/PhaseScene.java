package game.battle2;

import app.engine.Scene;
import app.engine.SceneWrapper;
import game.main.Game;

/**
 * Wraps a scene with a three-step exit sequence: play animation 3, then animation 4 once it ends,
 * then dash toward the stage exit and remove the node on arrival.
 */
public final class PhaseScene extends SceneWrapper {
	private int windupState;
	private int dashSpeed = 800;
	private int startState;
	private int retryState;
	private int exitState;

	public PhaseScene(Scene scene) {
		super(scene);
		int state = getInner().newState();
		startState = state;
		state = getInner().newState();
		retryState = state;
		state = getInner().newState();
		exitState = state;
	}

	@Override
	public final void update() {
		getDelegate().update();
		int state;
		if (getInner().getState() == startState) {
			state = 1;
		} else {
			state = 0;
		}
		// The start step moves on only after the current animation reports done, so animation 3
		// always plays to its end first.
		if (state != 0 && getGame().getModel().getAnimation().isDone()) {
			// Each transition unlocks, tries enter, and relocks only if enter succeeds; a refused
			// enter leaves the state unlocked.
			getInner().unlock();
			if (getInner().enter(windupState)) {
				getInner().lock();
				getGame().getModel().getAnimation().play(4);
			}
		}

		if (getInner().getState() == windupState) {
			state = 1;
		} else {
			state = 0;
		}
		if (state != 0 && getGame().getModel().getAnimation().isDone()) {
			getInner().unlock();
			if (getInner().enter(retryState)) {
				getInner().lock();
				// dash towards the exit on the current row
				getGame().getModel().setFacing(0);
				getGame().getMotion().getSpeed().setValue(dashSpeed);
				getGame().getMotion().getTarget().setX(Game.getInstance().getStage().getExitX());
				// Target Y is the actor's own Y, so the dash is purely horizontal.
				getGame().getMotion().getTarget().setY(getGame().getModel().getPosition().getY());
				getGame().getModel().setMode(2);
				getGame().getModel().getAnimation().play(5);
				getGame().getModel().getAnimation().setLoop(true);
			}
		}

		if (getInner().getState() == retryState) {
			state = 1;
		} else {
			state = 0;
		}
		if (state != 0) {
			// While in the dash state the node is removed on arrival; otherwise the actor moves
			// one step per update.
			if (getGame().getMotion().hasArrived()) {
				getGame().getNode().remove();
			} else {
				getGame().getMotion().move();
			}
		}
	}

	/**
	 * Called from the split and shooter actors' hit handlers on every hit below half health, so it
	 * may run many times.
	 */
	public final void trigger() {
		getInner().unlock();
		if (getInner().enter(startState)) {
			getInner().lock();
			getGame().getModel().setFacing(0);
			getGame().getModel().getAnimation().setSkin(getGame().getModel().getKind());
			getGame().getModel().getAnimation().play(3);
		}
	}

	@Override
	public final void start() {
		getDelegate().start();
	}
}
