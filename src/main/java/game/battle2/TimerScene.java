/*
 * Alternates attack and rest after each inner update: after 50 updates in which the inner scene is
 * done, it switches to the wait state with path phase 3 looping and zeroes both counters. After 20
 * waiting updates it then resets the inner scene on every update until the node leaves the wait
 * state.
 */
package game.battle2;

import app.engine.Scene;
import app.engine.SceneWrapper;
import app.task.BoundedCounter;

public final class TimerScene extends SceneWrapper {
	private int waitState = 0;
	private BoundedCounter restTimer = new BoundedCounter();
	private BoundedCounter attackTimer = new BoundedCounter();

	public TimerScene(Scene scene) {
		super(scene);
		this.waitState = getNode().allocate();
		this.restTimer.setMax(20);
		this.attackTimer.setMax(50);
	}

	@Override
	public final void update() {
		getInner().update();
		if (getNode().getIndex() == this.waitState) {
			if (this.restTimer.isFull()) {
				getInner().reset();
			} else {
				this.restTimer.add(1);
			}
		}
		if (isDone()) {
			if (this.attackTimer.isFull()) {
				if (getNode().setIndex(this.waitState)) {
					this.attackTimer.setValue(0);
					this.restTimer.setValue(0);
					getGame().getState().getPath().setPhase(3);
					getGame().getState().getPath().setLoop(true);
				}
			} else {
				this.attackTimer.add(1);
			}
		}
	}

	@Override
	public final void reset() {
		getInner().reset();
	}
}
