/*
 * Lets TargetFinder narrow its search window and reject candidate owners.
 */
package game.combat;

public interface TargetFilter {
   int[] clipSegment(int[] segment, int layer, int angle);

   boolean accepts(Unit unit);
}
