package app.engine;

import app.task.ManagedTask;
import app.task.TaskCallback;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.UnitState;
import game.main.GameScene;

/**
 * Abstract base for entities placed on a Cell within the grid.
 * Implements TaskCallback and game.combat.Unit to participate in the task scheduler
 * and rendering pipeline.
 *
 * @see Cell
 * @see TaskCallback
 */
public abstract class Actor implements TaskCallback, game.combat.Unit {

    private ManagedTask timer = new ManagedTask(this);

    private UnitState input = new UnitState();

    private Unit unit;

    private Cell cell;

    private int cooldown;

    /** @return The task responsible for scheduling this actor */
    public final ManagedTask getTimer() {
        return timer;
    }

    /** @return The cell this actor currently occupies */
    public final Cell getCell() {
        return cell;
    }

    /**
     * Places this actor on the given cell, centered horizontally and
     * lowered by the board's peak height.
     * @param c The receiving cell
     */
    public final void placeOn(Cell c) {
        cell = c;
        // Copies the cell's screen position out of the board's shared scratch vector before any
        // other conversion overwrites it.
        input.getPosition().copyFrom(cell.getScreenPosition());
        // The layer is the cell's screen Y, taken before the offsets below are added.
        input.setLayer(input.getPosition().getY());
        // Uses the GameScene grid, not the cell's board. Example: spacing 32 adds 16 to X, and
        // vertical spacing 32 adds peak height 25 to Y.
        input.getPosition().setX(input.getPosition().getX() + getTileHalfSize());
        input.getPosition().setY(input.getPosition().getY() + GameScene.getInstance().getMapGrid().getPeakHeight());
    }

    public final Unit getUnit() {
        return unit;
    }

    /**
     * Sets the unit and takes the cooldown from the unit's defense.
     */
    public final void setUnit(Unit u) {
        unit = u;
        // cooldown starts at the unit's defense. decreaseCooldown then counts it down to 0.
        cooldown = u.getDefense();
    }

    /** @return true when the action countdown has reached zero */
    public final boolean isCooldownOver() {
        return cooldown == 0;
    }

    /** @return The current action countdown */
    public final int getCooldown() {
        return cooldown;
    }

    public static int getTileHalfSize() {
        // Shifting right by one halves the value and rounds down: 33 gives 16.
        return GameScene.getInstance().getMapGrid().getSpacingX() >> 1;
    }

    /** Hook for any terminal logic when releasing this Actor. */
    protected abstract void onRelease();

    /** Called when the actor is paused. */
    protected abstract void onIdle();

    /** Draws the actor at the given position. */
    public abstract void drawActor(Graphics g, int x, int y);

    /** Called on resume while the cooldown is over. */
    protected abstract void onAct();

    /**
     * Checks whether this Actor can act.
     *
     * @see #isCooldownOver()
     * @return true when the cooldown is over
     */
    public boolean canAct() {
        return isCooldownOver();
    }

    /** Releases all references held by this actor. */
    @Override
    public final void dispose() {
        onRelease();
        input.reset();
        input = null;
        unit = null;
        // Needs a cell, so an actor that was never placed throws here. clearActor empties the cell
        // without checking that it holds this actor.
        cell.clearActor();
        cell = null;
        timer = null;
    }

    @Override
    public final void pause() {
        onIdle();
    }

    /**
     * Decreases the current action countdown by one.
     */
    public final void decreaseCooldown() {
        if (cooldown > 0) {
            // The value never drops below 0, so isCooldownOver stays true once it is reached.
            cooldown -= 1;
        }
    }

    @Override
    public final void resume() {
        input.getPath().advance();
        if (isCooldownOver()) {
            onAct();
        }
        // Offset 1000 gives actors lower values than screens and sprites (2000) in the same layer
        // while Y is under 1000.
        timer.setPriority(
            input.getLayer() * 10000
            + 1000
            + input.getPosition().getY());
    }

    @Override
    public final UnitState getState() {
        return input;
    }

    @Override
    public final void render(Graphics g, int x, int y) {
        // Nothing is drawn while the cooldown is above 0.
        if (isCooldownOver()) {
            input.getPath().renderAt(g, input.getPosition().getX() + x, input.getPosition().getY() + y);
            drawActor(g,input.getPosition().getX() + x, input.getPosition().getY() + y);
        }
    }
}
