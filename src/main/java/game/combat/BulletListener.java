/*
 * Callbacks from Tower around each hit: owner first, then the damaged Bullet.
 */
package game.combat;

public interface BulletListener {
   void onBulletFired(Bullet bullet);

   void onUnitHit(Unit unit);
}
