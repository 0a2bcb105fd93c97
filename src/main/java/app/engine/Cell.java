package app.engine;

import app.task.Vec2;

/**
 * Represents a single cell on the board grid, which may hold an Actor.
 *
 * Each cell stores its board position and a reference to the Actor
 * currently placed on it. Cells know their board and can query it
 * for screen coordinates.
 *
 * @see Board
 * @see Actor
 */
public abstract class Cell {

    private Board m_board;

    /**
     * Each cell owns this vector; Board.placeCell copies the grid position into it, so later
     * changes to the caller's vector do not move the cell.
     */
    private Vec2 m_position = new Vec2();

    private Actor m_actor;

    /**
     * Binds this cell to a board. Called internally
     * when the cell is placed on the board grid.
     * @param board The board this cell belongs to
     */
    final void setBoard(Board board) {
        m_board = board;
    }

    /** @return The Actor currently placed on this cell, or null */
    public final Actor getActor() {
        return m_actor;
    }

    /** Removes the Actor from this cell without unplacing it from the Actor. */
    public final void clearActor() {
        m_actor = null;
    }

    protected final Board getBoard() {
        return m_board;
    }

    /**
     * Assigns an Actor to this cell and places it.
     * @param actor The Actor to place on this cell
     */
    public final void setActor(Actor actor) {
        m_actor = actor;
        // placeOn reads getScreenPosition, so the cell must already be bound to a board before an
        // actor is set.
        actor.placeOn(this);
    }

    /** @return The grid position of this cell */
    public final Vec2 getPosition() {
        return m_position;
    }

    /** @return The screen position of this cell as calculated by the board's grid. */
    public final Vec2 getScreenPosition() {
        // Returns the board's shared scratch vector, which the next conversion overwrites; copy it
        // before another call.
        return m_board.gridToScreen(m_position);
    }

    /**
     * Checks whether a Unit can be placed on this cell.
     * Subclasses define cell-specific placement restrictions.
     *
     * @param unit The unit.
     * @return true if the Unit can be placed here
     */
    public abstract boolean canPlace(Unit unit);

    /** Removes the cell from its board and drops all references. */
    public void dispose() {
        // clearCell must run while m_board and m_position are still set; nulling them first would
        // throw. A cell placed in the slot since stays there. The actor itself is not disposed.
        if (m_board.getCell(m_position) == this) {
            m_board.clearCell(m_position);
        }
        m_board = null;
        m_position = null;
        m_actor = null;
    }
}
