package game.battle2;

import app.engine.Cell;
import app.engine.Scene;
import app.engine.SceneWrapper;
import app.task.Vec2;
import game.main.Game;

/**
 * Tries to step one row up or down when the neighbouring cell is free; otherwise it pushes its
 * target one cell further left along the current row.
 */
public final class RangeScene extends SceneWrapper {
	private int moveState = 0;
	private int direction;

	public RangeScene(Scene scene) {
		super(scene);
		this.moveState = getInner().newState();
	}

	@Override
	public final void update() {
		getDelegate().update();
		int value;
		if (getInner().getState() == this.moveState) {
			if (getGame().getMotion().hasArrived()) {
				getGame().getModel().setFacing(-1);
				// After the row change, the target moves three cell widths further left and the
				// delegate is cancelled.
				value = getGame().getMotion().getTarget().getX()
						- (Game.getInstance().getStage().getCellWidth() * 3);
				getGame().getMotion().getTarget().setX(value);
				getDelegate().cancel();
			} else {
				getGame().getMotion().move();
			}

			// The lane follows the cell under the actor on every update while moving, so depth and
			// landing use the new row.
			getGame().getModel()
					.setLane(Game.getInstance().getStage().getLaneAt(getGame().getModel().getPosition()).getOffset());
		}
		if (isIdle() && getGame().getMotion().hasArrived()) {
			// look at the neighbouring row in the chosen direction
			Vec2 vec = Game.getInstance().getStage().toCell(
					getGame().getModel().getPosition());
			// Direction 4 checks the row above and 8 the row below; any other value checks the
			// actor's own cell.
			if (this.direction == 4) {
				vec.setY(vec.getY() - 1);
			} else if (this.direction == 8) {
				vec.setY(vec.getY() + 1);
			}
			Cell cell = Game.getInstance().getStage().getCell(vec);
			boolean free;
			// A cell outside the grid counts as blocked, the same as an occupied one.
			if ((cell == null)
					|| (cell.getOccupant() != null)) {
				free = false;
			} else {
				free = true;
			}
			if (free) {
				if (getInner().enter(this.moveState)) {
					getGame().getModel().setFacing(0);
					value = 0;
					if (this.direction == 4) {
						value = getGame().getMotion().getTarget().getY()
								- Game.getInstance().getStage().getCellHeight();
					} else if (this.direction == 8) {
						value = getGame().getMotion().getTarget().getY()
								+ Game.getInstance().getStage().getCellHeight();
					}
					getGame().getMotion().getTarget().setY(value);
					getGame().getModel().getAnimation().play(0);
					getGame().getModel().getAnimation().setLoop(true);
				}
			} else {
				// When blocked, the target X shifts one cell width left, so the actor keeps
				// advancing on its row.
				value = getGame().getMotion().getTarget().getX()
						- Game.getInstance().getStage().getCellWidth();
				getGame().getMotion().getTarget().setX(value);
			}
		}
	}

	public final void setDirection(int direction) {
		this.direction = direction;
	}

	@Override
	public final void start() {
		getDelegate().start();
	}
}
