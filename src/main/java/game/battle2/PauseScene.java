/*
 * After each inner update, while the node sits on its allocated wait state, counts timer up to 50
 * and then resets the inner scene on every update once full.
 */
package game.battle2;

import app.engine.Scene;
import app.engine.SceneWrapper;
import app.task.BoundedCounter;

public final class PauseScene extends SceneWrapper {
	private int waitState = 0;
	private BoundedCounter timer = new BoundedCounter();

	public PauseScene(Scene scene) {
		super(scene);
		this.waitState = getNode().allocate();
		this.timer.setMax(50);
	}

	@Override
	public final void update() {
		getInner().update();
		if (getNode().getIndex() == this.waitState) {
			if (this.timer.isFull()) {
				getInner().reset();
			} else {
				this.timer.add(1);
			}
		}
	}

	@Override
	public final void reset() {
		getInner().reset();
	}
}
