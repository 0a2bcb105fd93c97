/*
 * Holds what every battle actor shares: its own BattleFlow, a random pick from a four-entry id
 * pool, the drawing of the effects ring, the score bounty and a charge window. The ring is drawn
 * at an offset that each tick refreshes from the map. resetCooldown arms the window, consumeCharge
 * advances it and isCharged tests it, so subclasses call them in that order across hits and
 * updates.
 */
package game.battle2;

import app.engine.Sprite;
import app.task.BoundedCounter;
import app.task.IntPair;
import app.task.TaskCallback;
import app.task.Vec2;
import com.calvotor.mobile.framework.c.Graphics;
import com.calvotor.mobile.framework.b.MathUtils;
import game.combat.Bullet;

public abstract class BaseActor extends Sprite implements TaskCallback {
  private static String[] ids;
  private BoundedCounter charge;
  private static int cooldownLimit;
  private BattleFlow battleFlow;
  private Vec2 position;
  private IntPair bounds;
  /** Score paid to the player when this actor dies (UnitFactory.STATS column 4). */
  private int bounty;
  
  static {
    cooldownLimit = 20;
  }//end static

  public BaseActor() {
    charge = new BoundedCounter();
    battleFlow = new BattleFlow();
    position = new Vec2();
    bounds = new IntPair();
  }//end constructor
  
  public static String nextRandomId() {
    if (ids == null) {
      ids = new String[4];
      ids[0] = "29";
      ids[1] = "30";
      ids[2] = "31";
      ids[3] = "32";
    }//end if
    
    // the picked id is swapped into the last slot
    int index = MathUtils.randomInt(ids.length - 1);
    String id = ids[index];
    // Moving the picked id to the end keeps it out of the next draw if randomInt's bound is
    // exclusive. In that case the same id is never returned twice in a row.
    ids[index] = ids[ids.length - 1];
    ids[ids.length - 1] = id;
    return id;
  }//end method
  
  @Override
  protected void onPostDraw(Graphics g, int x, int y) {
    Bullet ring = getEffectsRef();
    int offsetX = position.getX() + getState().getPosition().getX() + x;
    int offsetY = position.getY() + y;
    ring.draw(g, offsetX, getState().getPosition().getY() + offsetY, bounds.getFirst(), bounds.getSecond());
  }//end method
    
  @Override
  protected void onTick() {
    // Entries 0 and 1 become the draw offset. Entries 2 and 3 become the two bounds that
    // onPostDraw passes to the ring's draw.
    short[] data = getState().getPath().getMap().getBounds(13, getState().getY(), 0, 0, 0, 0, 0);
    position.setX(data[0]);
    position.setY(data[1]);
    bounds.setFirst(data[2]);
    bounds.setSecond(data[3]);
  }//end method
  
  public final void resetCooldown() {
    charge.setMax(cooldownLimit);
  }//end method
  
  public final boolean isCharged() {
    // Charged means a window is armed (max above zero) and its count has not yet filled. Once the
    // count is full, consumeCharge zeroes both value and max, which disarms it.
    return !charge.isFull() && charge.getMax() > 0;
  }//end method
  
  public final void consumeCharge() {
    if (charge.isFull()) {
      charge.setValue(0);
      charge.setMax(0);
    } else if (charge.getMax() > 0) {
      charge.add(1);
    }
  }//end method
  
  public final void setBounty(int bounty) {
    this.bounty = bounty;
  }//end method
  
  public final int getBounty() {
    return bounty;
  }//end method
  
  public final BattleFlow getBattleFlow() {
    return battleFlow;
  }//end method
}//end class
