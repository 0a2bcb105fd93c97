/*
 * Applies a fixed damage to registered Bullets, either to the one picked by its TargetFinder or to
 * all inside a rectangle. For each hit the listener hears onUnitHit with the bullet's owner before
 * the damage, and onBulletFired with the bullet after it. dispose drops the unit, targeter and
 * area, and isDisposed tells callers the rest must not be used.
 */
package game.combat;

import app.task.BoundedCounter;

public final class Tower {
   private BulletListener listener;
   private int damage;
   private BoundedCounter area;
   /**
    * enabled and area are only stored and returned here.
    */
   private boolean enabled;
   private boolean disposed;
   private Unit unit;
   private TargetFinder targeter;

   public Tower(Unit u) {
      this.area = new BoundedCounter();
      this.listener = null;
      this.unit = u;
      this.targeter = new TargetFinder(u);
   }

   public final void setDamage(int dmg) {
      this.damage = dmg;
   }

   public final void attackArea(int left, int top, int right, int bottom) {
      for(int i = 0; i < Bullet.getRegistry().size(); ++i) {
         Bullet b = (Bullet)Bullet.getRegistry().elementAt(i);
         // Bounds are exclusive on all four sides; only bullets with a positive counter and a
         // state x of opposite sign are hit.
         if (b != null && b.getBody().getValue() > 0 && b.getState().getX() * this.getState().getX() < 0 && b.getState().getPosition().getX() < right && b.getState().getPosition().getX() > left && b.getState().getPosition().getY() < bottom && b.getState().getPosition().getY() > top) {
            if (this.listener != null) {
               this.listener.onUnitHit(b.getOwner());
            }

            b.hit(this.unit, this.damage);
            if (this.listener != null) {
               this.listener.onBulletFired(b);
            }
         }
      }

   }

   public final void setListener(BulletListener b) {
      this.listener = b;
   }

   public final void setEnabled(boolean b) {
      this.enabled = b;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final void dispose() {
      this.listener = null;
      this.unit = null;
      this.area = null;
      this.targeter.clear();
      this.targeter = null;
      this.disposed = true;
   }

   public final boolean isDisposed() {
      return this.disposed;
   }

   public final TargetFinder getTargeter() {
      return this.targeter;
   }

   public final UnitState getState() {
      return this.unit.getState();
   }

   public final BoundedCounter getArea() {
      return this.area;
   }

   public final int getDamage() {
      return this.damage;
   }

   public final void fireAtTarget() {
      // Uses the target from the last findTarget or setTarget; nothing happens if there is none or
      // it has been killed.
      if (this.targeter.getTarget() != null) {
         if (this.listener != null) {
            this.listener.onUnitHit(this.targeter.getTarget().getOwner());
         }

         Bullet target = this.targeter.getTarget();
         target.hit(this.unit, this.damage);
         if (this.listener != null) {
            this.listener.onBulletFired(target);
         }
      }

   }
}
