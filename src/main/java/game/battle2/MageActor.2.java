/*
 * Runs a mage battle actor through a different set of engine hooks. Its battle flow is wrapped in
 * a MageBolt scene, its path gets a Behavior node, and it listens on its combo and effects. Hits
 * drain energy and drive the flow into skill or guard states, and option 18 arms and counts down
 * the shared charge window. While the bolt is active, an overlay frame is drawn at base y plus the
 * map height.
 */
package game.battle2;

import app.task.Vec2;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.DamageHandler;
import game.combat.PointListener;
import game.combat.Unit;
import game.main.GameScene;
import game.stage.AudioManager;
import game.stage.GameOptions;
import game.stage.actor.TimedActor;
import game.stage.actor.TrackingActor;
import game.stage2.AttackState;
import game.stage2.FleeState;
import game.stage2.HitState;
import game.stage2.ShieldState;

public final class MageActor extends BaseActor implements DamageHandler, PointListener {
  private AttackHandler attackHandler;
  private MageBolt bolt;
  
  public MageActor() {
    attackHandler = new AttackHandler(this);
    bolt = new MageBolt(getBattleFlow());
    setScene(bolt);
    getPath().setNode(new Behavior());
    getCombo().setListener(this);
    getEffects().setListener(this);
  }//end constructor
  
  @Override
  public final void drawActor(Vec2 screenPos) {
    attackHandler.drawActor(screenPos);
    if (GameOptions.isEnabled(18) && isCharged()) screenPos.setX(screenPos.getX() * 3 / 4);
  }//end method
  
  @Override
  public final void onHit(Unit bullet, int healthChange) {
    getEffects().getEnergy().decrease(-healthChange);
        
    // A TimedActor hit releases the timer and skips the sound and state handling below.
    if (bullet instanceof TimedActor) getTimer().release();
    else {
      if (bullet instanceof FleeState | bullet instanceof AttackState) AudioManager.playSound(nextRandomId());
      if (bullet instanceof TrackingActor) getBattleFlow().queueSkill(0);
      
      if (bullet instanceof HitState) {
        if (getBattleFlow().isGuardState()) getBattleFlow().markPending();
        else getBattleFlow().queueCounter(2);
      }//end if
      
      if (GameOptions.isEnabled(18) && (bullet instanceof ShieldState || bullet instanceof AttackState || bullet instanceof FleeState)) resetCooldown();
    }//end if
  }//end method
  
  @Override
  public final void onIdle() {
    if (GameOptions.isEnabled(18)) consumeCharge();
  }//end method
  
  @Override
  protected final void drawOverlay(Graphics g, int x, int y) {
    // The frame is drawn only once the sprite's y passes its base y plus the map height minus
    // getHeight(2). Its y is then fixed at base y plus map height, so it stays in place however
    // far past that threshold the sprite goes.
    if (bolt.isActive() && getSprite().getPosition().getY() > getSprite().getBaseY() + GameScene.getInstance().getMapData().getHeight() - GameScene.getInstance().getMapData().getHeight(2)) getSprite().getState().getLibrary().draw(g, getSprite().getPosition().getX() + x, getSprite().getBaseY() + GameScene.getInstance().getMapData().getHeight() + y, null, 7, 6, 0, 0, 0);
  }//end method
  
  @Override
  protected final void onAct() {
    super.onAct();
  }//end method
}//end class
