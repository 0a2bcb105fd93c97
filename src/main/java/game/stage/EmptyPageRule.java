/*
 * EmptyPageRule is a board cell that accepts a unit only while no actor occupies it.
 */
package game.stage;

import app.engine.Cell;
import app.engine.Unit;

public final class EmptyPageRule extends Cell {
    @Override
    public final boolean canPlace(Unit item) {
        return this.getActor() == null;
    }
}
