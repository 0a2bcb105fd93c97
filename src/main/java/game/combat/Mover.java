/*
 * Moves a unit's position each tick by delta, either along axes chosen by bit flags or toward a
 * goal without overshooting. Work happens on a private copy of the position multiplied by scale,
 * so after enableFineScale steps can be hundredths of a unit. Each move first resyncs that copy
 * from the unit, then writes it back divided by scale. The listener sees a shared copy of delta
 * before each step and may alter it for that step only.
 */
package game.combat;

import app.task.Vec2;

public final class Mover {
   /**
    * Shared by every Mover and refilled from delta on each move, so listener edits never reach the
    * stored delta.
    */
   private static Vec2 MOVE_DELTA = new Vec2();
   private int MOVE_AXIS;
   private PointListener listener;
   private Vec2 _POSITION;
   private int scale;
   private Vec2 goal;
   private Vec2 delta;
   private Unit unit;

   public Mover(Unit unit) {
      this._POSITION = new Vec2();
      this.scale = 1;
      this.goal = new Vec2();
      this.delta = new Vec2();
      this.unit = unit;
   }

   private UnitState getUnitState() {
      return this.unit.getState();
   }

   // resync the scaled position when the unit's position was changed elsewhere
   private void clampToUnit() {
      // A gap of at most one whole unit is treated as a sub-unit remainder and kept; anything
      // larger means the unit was moved elsewhere.
      if (Math.abs(this.getUnitState().getPosition().getX() * this.scale - this._POSITION.getX()) > this.scale) {
         this._POSITION.setX(this.getUnitState().getPosition().getX() * this.scale);
      }

      if (Math.abs(this.getUnitState().getPosition().getY() * this.scale - this._POSITION.getY()) > this.scale) {
         this._POSITION.setY(this.getUnitState().getPosition().getY() * this.scale);
      }

   }

   private void writeBack() {
      this.getUnitState().getPosition().setX(this._POSITION.getX() / this.scale);
      this.getUnitState().getPosition().setY(this._POSITION.getY() / this.scale);
   }

   public final void enableFineScale() {
      this.scale = 100;
   }

   public final void setMoveFlags(int move) {
      this.MOVE_AXIS = move;
   }

   public final void setListener(PointListener listener) {
      this.listener = listener;
   }

   public final void clearOwner() {
      this.unit = null;
   }

   public final Vec2 getDelta() {
      return this.delta;
   }

   public final Vec2 getTarget() {
      return this.goal;
   }

   public final boolean isAtTarget() {
      return this.getUnitState().getPosition().equalsPoint(this.goal);
   }

   public final void moveByFlags() {
      this.clampToUnit();
      MOVE_DELTA.copyFrom(this.delta);
      if (this.listener != null) {
         this.listener.onBulletFired(MOVE_DELTA);
      }

      // Bits 1 and 2 move x down and up, and bits 4 and 8 do the same for y; setting both bits of
      // one axis cancels out.
      if ((this.MOVE_AXIS & 1) > 0) {
         this._POSITION.setX(this._POSITION.getX() - MOVE_DELTA.getX());
      }

      if ((this.MOVE_AXIS & 2) > 0) {
         this._POSITION.setX(this._POSITION.getX() + MOVE_DELTA.getX());
      }

      if ((this.MOVE_AXIS & 4) > 0) {
         this._POSITION.setY(this._POSITION.getY() - MOVE_DELTA.getY());
      }

      if ((this.MOVE_AXIS & 8) > 0) {
         this._POSITION.setY(this._POSITION.getY() + MOVE_DELTA.getY());
      }

      this.writeBack();
   }

   public final void moveTowardTarget() {
      this.clampToUnit();
      MOVE_DELTA.copyFrom(this.delta);
      if (this.listener != null) {
         this.listener.onBulletFired(MOVE_DELTA);
      }

      // Each axis stops exactly on the goal: at scale 100, x 5 (500) with delta 30 and goal 6
      // steps through 530, 560, 590, 600, written back as 5, 5, 5, 6.
      if (this._POSITION.getX() > this.goal.getX() * this.scale) {
         this._POSITION.setX(Math.max(this.goal.getX() * this.scale, this._POSITION.getX() - MOVE_DELTA.getX()));
      }

      if (this._POSITION.getX() < this.goal.getX() * this.scale) {
         this._POSITION.setX(Math.min(this.goal.getX() * this.scale, this._POSITION.getX() + MOVE_DELTA.getX()));
      }

      if (this._POSITION.getY() > this.goal.getY() * this.scale) {
         this._POSITION.setY(Math.max(this.goal.getY() * this.scale, this._POSITION.getY() - MOVE_DELTA.getY()));
      }

      if (this._POSITION.getY() < this.goal.getY() * this.scale) {
         this._POSITION.setY(Math.min(this.goal.getY() * this.scale, this._POSITION.getY() + MOVE_DELTA.getY()));
      }

      this.writeBack();
   }
}
