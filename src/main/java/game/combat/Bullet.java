/*
 * Tracks hit points for units in one static registry that targeting and area attacks scan. A
 * Bullet joins the registry when constructed and leaves it in kill, which also drops its unit and
 * counter, so getState, getBody and getOwner are only usable while isDead is false. Damage goes to
 * the installed DamageHandler when there is one, else straight off the counter.
 */
package game.combat;

import app.task.BoundedCounter;
import com.calvotor.mobile.framework.c.Graphics;
import game.stage.GameConfig;
import java.util.Vector;

public final class Bullet {
   /**
    * Created lazily by getRegistry; constructors add to it and kill removes from it.
    */
   private static Vector l_nBullets = null;
   private Unit base;
   private BoundedCounter body = new BoundedCounter();
   private boolean dead;
   private DamageHandler damageHandler = null;

   public Bullet(Unit unit) {
      this.base = unit;
      getRegistry().addElement(this);
   }

   public static Vector getRegistry() {
      if (l_nBullets == null) {
         l_nBullets = new Vector();
      }

      return l_nBullets;
   }

   public final void draw(Graphics g, int sx, int sy, int w, int h) {
      if (GameConfig.hintsEnabled) {
         g.setRgb(255, 0, 0);
         g.drawString((new StringBuilder(String.valueOf(this.body.getValue()))).toString(), sx, sy, 0);
      } else {
         // Channels are quantised to steps of 51: 30 of 100 gives 76, then 51. Bar width scales
         // the same way, so 30 of 100 at w 40 is 12 pixels. Needs a nonzero maximum.
         int r = this.body.getValue() * 255 / this.body.getMax() / 51 * 51;
         int gn = this.body.getRemaining() * 255 / this.body.getMax() / 51 * 51;
         int x = this.body.getValue() * w / this.body.getMax();
         g.setRgb(gn, r, 0);
         g.fillRect(sx, sy, x, h);
      }
   }

   public final void setHandler(DamageHandler dh) {
      this.damageHandler = dh;
   }

   protected final void hit(Unit source, int damage) {
      if (this.damageHandler != null) {
         this.damageHandler.onHit(source, damage);
      } else {
         this.body.add(-damage);
      }
   }

   public final Unit getOwner() {
      return this.base;
   }

   public final void kill() {
      this.dead = true;
      this.base = null;
      this.body = null;
      getRegistry().removeElement(this);
   }

   public final boolean isDead() {
      return this.dead;
   }

   public final BoundedCounter getBody() {
      return this.body;
   }

   public final UnitState getState() {
      return this.base.getState();
   }
}
