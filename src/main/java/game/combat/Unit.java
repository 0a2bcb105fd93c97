/*
 * Anything with a UnitState, which the combat classes read and Mover moves.
 */
package game.combat;

public interface Unit {
   UnitState getState();
}
