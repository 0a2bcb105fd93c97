/*
 * Plain per-unit state read by the combat classes. Angle bits pick TargetFinder's facing, and the
 * sign of x separates opposing units. Layer must match for targeting, and position holds whole
 * units that Mover writes.
 */
package game.combat;

import app.sprite.TileLayer;
import app.task.Vec2;

public final class UnitState {
   private int angle;
   private int layer;
   private int x;
   private int y;
   private Vec2 position = new Vec2();
   private TileLayer path;

   /**
    * Releases the path and drops the position, so getPosition returns null afterwards.
    */
   public final void reset() {
      if (this.path != null) {
         this.path.release();
      }

      this.path = null;
      this.position = null;
   }

   public final void setAngle(int angle) {
      this.angle = angle;
   }

   public final void setPath(TileLayer p) {
      this.path = p;
   }

   public final Vec2 getPosition() {
      return this.position;
   }

   public final void setY(int y) {
      this.y = y;
   }

   public final int getAngle() {
      return this.angle;
   }

   public final void setX(int x) {
      this.x = x;
   }

   public final TileLayer getPath() {
      return this.path;
   }

   public final void setLayer(int layer) {
      this.layer = layer;
   }

   public final int getY() {
      return this.y;
   }

   public final int getX() {
      return this.x;
   }

   public final int getLayer() {
      return this.layer;
   }
}
