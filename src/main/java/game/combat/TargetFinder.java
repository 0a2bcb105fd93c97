/*
 * Chooses, for one unit, the nearest registered Bullet in front of it. findTarget builds an x
 * window from the near and far ranges on the side the angle bits point to. The optional filter may
 * clip that window and vet owners, and then the registry is scanned. The choice stays until the
 * next scan or setTarget, and getTarget hides a target that has since been killed.
 */
package game.combat;

public final class TargetFinder {
   /**
    * Shared across instances; clipSegment must return at least two entries, and its result becomes
    * this buffer for later scans.
    */
   private static int[] FIND_SEGMENT = new int[2];
   private TargetFilter FILTER;
   private Bullet TARGET;
   private int near_r;
   private int far_r;
   private Unit unit;

   public TargetFinder(Unit u) {
      this.unit = u;
   }

   private UnitState getState() {
      return this.unit.getState();
   }

   public final void clear() {
      this.unit = null;
      this.TARGET = null;
   }

   public final void setRange(int near, int far) {
      this.near_r = near;
      this.far_r = far;
   }

   public final void setTarget(Bullet t) {
      this.TARGET = t;
   }

   public final void setFilter(TargetFilter f) {
      this.FILTER = f;
   }

   public final int getNear() {
      return this.near_r;
   }

   public final int getFar() {
      return this.far_r;
   }

   public final Bullet getTarget() {
      return this.TARGET != null && this.TARGET.isDead() ? null : this.TARGET;
   }

   public final void findTarget() {
      this.TARGET = null;
      int saveS = 0;
      int saveL = 0;
      // Bit 2 looks right and bit 1 left: x 100, near 10, far 50 gives 110..150 or 50..90. With
      // neither bit set the window is 0..0.
      if ((this.getState().getAngle() & 2) > 0) {
         saveS = this.getState().getPosition().getX() + this.near_r;
         saveL = this.getState().getPosition().getX() + this.far_r;
      } else if ((this.getState().getAngle() & 1) > 0) {
         saveS = this.getState().getPosition().getX() - this.far_r;
         saveL = this.getState().getPosition().getX() - this.near_r;
      }

      int min = saveS;
      int max = saveL;
      if (this.FILTER != null) {
         FIND_SEGMENT[0] = saveS;
         FIND_SEGMENT[1] = saveL;
         FIND_SEGMENT = this.FILTER.clipSegment(FIND_SEGMENT, this.getState().getLayer(), this.getState().getAngle());
         min = FIND_SEGMENT[0];
         max = FIND_SEGMENT[1];
      }

      for(int i = 0; i < Bullet.getRegistry().size(); ++i) {
         Bullet b = (Bullet)Bullet.getRegistry().elementAt(i);
         // Candidates need a positive counter, a state x of opposite sign to this one (so neither
         // is zero), the same layer, and an x inside the window.
         if (b != null && (this.FILTER == null || this.FILTER.accepts(b.getOwner())) && b.getBody().getValue() > 0 && b.getState().getX() * this.getState().getX() < 0 && b.getState().getLayer() == this.getState().getLayer() && min <= b.getState().getPosition().getX() && b.getState().getPosition().getX() <= max) {
            if (this.getTarget() == null) {
               this.TARGET = b;
            } else if (Math.abs(this.getState().getPosition().getX() - this.getTarget().getState().getPosition().getX()) > Math.abs(this.getState().getPosition().getX() - b.getState().getPosition().getX())) {
               this.TARGET = b;
            } else if (Math.abs(this.getState().getPosition().getX() - this.getTarget().getState().getPosition().getX()) == Math.abs(this.getState().getPosition().getX() - b.getState().getPosition().getX()) && Math.abs(this.getTarget().getState().getX()) < Math.abs(b.getState().getX())) {
               this.TARGET = b;
            }
         }
      }

   }
}
