/*
 * Replaces a Bullet's own counter deduction when set through setHandler.
 */
package game.combat;

public interface DamageHandler {
   void onHit(Unit attacker, int damage);
}
