package app.engine;

import app.task.IntPair;
import app.task.Vec2;
import java.lang.reflect.Array;

/**
 * The board (game grid) that manages cell placement and spatial
 * positioning. All coordinate conversions (grid-to-screen, grid-to-pixel)
 * are handled here so other components don't need to worry about geometry.
 *
 * Should never be used after a call to clear().
 *
 * @see Cell
 */
public final class Board {

    // Shared result of gridToScreen() and screenToGrid(); overwritten on each call.
    private static Vec2 scratch = new Vec2();
    /**
     * cellSize holds the column and row counts, not pixels. spacing holds the pixel size of one
     * cell and starts at 1x1, so the division in toGridX and toGridY has a nonzero divisor before
     * setup.
     */
    private IntPair cellSize = new IntPair(1, 1);
    private IntPair spacing = new IntPair(1, 1);
    /**
     * Null until setCellSize; placing, clearing or looking up a cell before then throws
     * NullPointerException.
     */
    private Cell[][] cells;
    private Vec2 origin = new Vec2();

    /** Nullifies all references. */
    public final void clear() {
        // After this, every getter and conversion throws NullPointerException. The static scratch
        // vector is shared by all boards and stays.
        cells = null;
        origin = null;
        cellSize = null;
        spacing = null;
    }

    /** Sets the number of columns and rows and creates the cell grid. */
    public final void setCellSize(IntPair size) {
        this.cellSize = size;
        // Builds cells[x][y] with columns first: (8, 5) gives 8 arrays of 5 cells. This replaces
        // the grid and drops every cell placed earlier.
        int[] dimensions = new int[] { size.getFirst(), size.getSecond() };
        cells = (Cell[][]) Array.newInstance(Cell.class, dimensions);
    }

    /** @return The number of columns of the grid */
    public final int getCellWidth() {
        return cellSize.getFirst();
    }

    /** @return The number of rows of the grid */
    public final int getCellHeight() {
        return cellSize.getSecond();
    }

    /** Sets the spacing between cells in pixels.
     @param spacing The horizontal and vertical distance between cells.*/
    public final void setSpacing(IntPair spacing) {
        this.spacing = spacing;
    }

    /** @return The grid pixel width of a cell. */
    public final int getSpacingX() {
        return spacing.getFirst();
    }

    /** @return The grid pixel height of a cell. */
    public final int getSpacingY() {
        return spacing.getSecond();
    }

    /** @return The screen X coordinate of the board's origin.*/
    public final int getOriginX() {
        return origin.getX();
    }

    /** @return The screen Y coordinate of the board's origin.*/
    public final int getOriginY() {
        return origin.getY();
    }

    /** Sets the screen position of the board's origin
     @param origin The starting position (top-left) of the board. */
    public final void setOrigin(Vec2 origin) {
        this.origin = origin;
    }

    /** Calculates the screen X coordinate of the board's right edge. (Exclusive)
     *@return The origin X plus the pixel width of all columns.*/
    public final int getPixelWidth() {
        // Example: origin X 10, spacing 32, 8 columns gives 10 + 256 = 266.
        return origin.getX() + (spacing.getFirst() * cellSize.getFirst());
    }

    /**@return Four fifths of the vertical cell spacing.*/
    public final int getPeakHeight() {
        // Integer math rounds down: a spacing of 32 gives 128 / 5 = 25.
        return spacing.getSecond() * 4 / 5;
    }

    /**@param x The cell x coordinate.
    @return The pixel X offset of a cell at the specified cell x pos*/
    public final int toPixelX(int x) {
        return x * spacing.getFirst();
    }

    /**@param y The cell y coordinate.
    @return The pixel Y offset of a cell at the specified cell y pos*/
    public final int toPixelY(int y) {
        return y * spacing.getSecond();
    }

    /**@param gridX The cell x coordinate.
    @return The screen X coordinate of a cell at the specified cell x pos*/
    public final int toScreenX(int gridX) {
        return toPixelX(gridX) + origin.getX();
    }

    /**@param gridY The cell y coordinate.
    @return The screen Y coordinate of a cell at the specified cell y pos*/
    public final int toScreenY(int gridY) {
        return toPixelY(gridY) + origin.getY();
    }

    /**@param screenX The screen x coordinate.
    @return The cell x coordinate at the specified screen x pos*/
    public final int toGridX(int screenX) {
        // Floor division rounds toward negative infinity. With origin 10 and spacing 32, X 42 gives 1, and X
        // 0 gives -1. A spacing of 0 throws ArithmeticException.
        return Math.floorDiv(screenX - origin.getX(), spacing.getFirst());
    }

    /**@param screenY The screen y coordinate.
    @return The cell y coordinate at the specified screen y pos*/
    public final int toGridY(int screenY) {
        return Math.floorDiv(screenY - origin.getY(), spacing.getSecond());
    }

    /**Converts grid coordinates to screen coordinates based on the cell size and origin.
        @param gridPos (Should not be mutated) The grid position (cell coordinates),
        @return The screen position (pixel coordinates), shared between calls*/
    public final Vec2 gridToScreen(Vec2 gridPos) {
        // Writes into the static scratch, so the next gridToScreen or screenToGrid on any board
        // overwrites this result.
        scratch.setX(toScreenX(gridPos.getX()));
        scratch.setY(toScreenY(gridPos.getY()));
        return scratch;
    }

    /**Converts screen coordinates to grid coordinates based on the cell size and origin.
        @param screenPos (Should not be mutated) The screen position (pixel coordinates),
        @return The grid position (cell coordinates), shared between calls*/
    public final Vec2 screenToGrid(Vec2 screenPos) {
        scratch.setX(toGridX(screenPos.getX()));
        scratch.setY(toGridY(screenPos.getY()));
        return scratch;
    }

    /**Calculates the cell's screen origin based on the screen position.
    @param screenPos (Should not be mutated) The screen position (pixel coordinates),
    @return A new vector with the origin cell screen position (pixel coordinates),*/
    public final Vec2 getCellOrigin(Vec2 screenPos) {
        Vec2 result = new Vec2();
        // gridPos is the shared scratch. Both coordinates go into result before any other
        // conversion can run. Example: origin (10, 20), spacing 32: screen (50, 60) gives grid (1,
        // 1) and cell origin (42, 52).
        Vec2 gridPos = screenToGrid(screenPos);
        result.setX(toScreenX(gridPos.getX()));
        result.setY(toScreenY(gridPos.getY()));
        return result;
    }

    /**Aligns a screen position to the origin of the cell containing it.
    @param screenPos (Should not be mutated) The screen position (pixel coordinates),
    @return The aligned position (pixel coordinates),*/
    public final Vec2 alignToCell(Vec2 screenPos) {
        // The argument and the result are the same scratch vector. This still works because each
        // coordinate is read before it is written. The returned vector remains the shared one.
        return gridToScreen(screenToGrid(screenPos));
    }

    /** Checks if the cell is outside the grid.
     * @return Whether it is out of bounds or not. */
    private boolean isOutOfBounds(Vec2 gridPos) {
        // X is checked before cells[x] is indexed. The row length is therefore read only for a
        // valid column, so the order of these tests matters.
        return gridPos.getX() < 0 
            || gridPos.getX() >= cells.length 
            || gridPos.getY() < 0 
            || gridPos.getY() >= cells[gridPos.getX()].length;
    }

    /** Places a Cell at the specified grid position.
     * The cell is bound to this board and its position is updated.
     * @param gridPos The target grid position (copied into the cell)
     * @param cell The Cell to place
     */
    public final void placeCell(Vec2 gridPos, Cell cell) {
        // An out-of-range position is ignored, and the cell is then not bound to this board.
        if (isOutOfBounds(gridPos)) {
            return;
        }
        cells[gridPos.getX()][gridPos.getY()] = cell;
        cell.setBoard(this);
        // The grid position is copied into the cell's own vector. Any cell previously in this slot
        // is overwritten without being unbound.
        cell.getPosition().copyFrom(gridPos);
    }

    /** Removes the Cell at the specified grid position (Leaves a null reference).
     * @param gridPos The grid position to clear
     */ 
    public final void clearCell(Vec2 gridPos) {
        if (isOutOfBounds(gridPos)) {
            return;
        }
        cells[gridPos.getX()][gridPos.getY()] = null;
    }

    /**
     * Returns the Cell at the specified grid position.
     * @param gridPos (Should not be mutated) The grid position to query
     * @return The Cell at that position, or null if empty or out of bounds
     */
    public final Cell getCell(Vec2 gridPos) {
        if (isOutOfBounds(gridPos)) {
            return null;
        }
        return cells[gridPos.getX()][gridPos.getY()];
    }

    public final Cell getCellAtScreen(Vec2 screenPos) {
        // The shared scratch goes straight into getCell, before any other conversion can overwrite
        // it.
        return getCell(screenToGrid(screenPos));
    }
}
