/*
 * Moves the actor leftward column by column, stepping to a neighbouring row when that cell is
 * free. In the move state it walks to its target, then pushes the target three columns further
 * left and resets the inner scene; when the inner scene is done and the target is reached, it
 * checks the row given by direction and either starts a row change or moves the target one column
 * left.
 */
package game.battle2;

import app.engine.Cell;
import app.engine.Scene;
import app.engine.SceneWrapper;
import app.task.Vec2;
import game.main.GameScene;

public final class RangeScene extends SceneWrapper {
	private int moveState = 0;
	private int direction;

	public RangeScene(Scene scene) {
		super(scene);
		this.moveState = getNode().allocate();
	}

	@Override
	public final void update() {
		getInner().update();
		int value;
		if (getNode().getIndex() == this.moveState) {
			if (getGame().getTimerRef().isAtTarget()) {
				getGame().getState().setX(-1);
				value = getGame().getTimerRef().getTarget().getX()
						- (GameScene.getInstance().getMapGrid().getSpacingX() * 3);
				getGame().getTimerRef().getTarget().setX(value);
				getInner().reset();
			} else {
				getGame().getTimerRef().moveTowardTarget();
			}

			// Keeps the layer equal to the Y origin of the cell under the actor while moving, so
			// the layer follows row changes.
			getGame().getState()
					.setLayer(GameScene.getInstance().getMapGrid().getCellOrigin(getGame().getState().getPosition()).getY());
		}
		if (isDone() && getGame().getTimerRef().isAtTarget()) {
			// look at the neighbouring row in the chosen direction
			Vec2 vec = GameScene.getInstance().getMapGrid().screenToGrid(
					getGame().getState().getPosition());
			if (this.direction == 4) {
				vec.setY(vec.getY() - 1);
			} else if (this.direction == 8) {
				vec.setY(vec.getY() + 1);
			}
			Cell cell = GameScene.getInstance().getMapGrid().getCell(vec);
			boolean free;
			// A cell off the grid or holding an actor blocks the row change.
			if ((cell == null)
					|| (cell.getActor() != null)) {
				free = false;
			} else {
				free = true;
			}
			if (free) {
				if (getNode().setIndex(this.moveState)) {
					getGame().getState().setX(0);
					value = 0;
					if (this.direction == 4) {
						value = getGame().getTimerRef().getTarget().getY()
								- GameScene.getInstance().getMapGrid().getSpacingY();
					} else if (this.direction == 8) {
						value = getGame().getTimerRef().getTarget().getY()
								+ GameScene.getInstance().getMapGrid().getSpacingY();
					}
					getGame().getTimerRef().getTarget().setY(value);
					getGame().getState().getPath().setPhase(0);
					getGame().getState().getPath().setLoop(true);
				}
			} else {
				// Blocked: with spacing X 30 the target slides 30 left instead of the 90 used
				// after a completed move.
				value = getGame().getTimerRef().getTarget().getX()
						- GameScene.getInstance().getMapGrid().getSpacingX();
				getGame().getTimerRef().getTarget().setX(value);
			}
		}
	}

	public final void setDirection(int direction) {
		this.direction = direction;
	}

	@Override
	public final void reset() {
		getInner().reset();
	}
}
