package game.battle2;

import app.task.Vec2;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.DamageHandler;
import game.combat.PointListener;
import game.combat.Unit;
import game.stage.AudioManager;
import game.stage.GameOptions;
import game.stage.actor.TimedActor;
import game.stage.actor.TrackingActor;
import game.stage2.AttackState;
import game.stage2.FleeState;
import game.stage2.HitState;
import game.stage2.ShieldState;

/**
 * Its path node is a TargetingBehavior(2) instead of Behavior; hit handling matches the other
 * actors.
 */
public final class ArcherActor extends BaseActor implements DamageHandler, PointListener {
  private AttackHandler attackHandler;
  
  public ArcherActor() {
    attackHandler = new AttackHandler(this);
    setScene(getBattleFlow());
    getPath().setNode(new TargetingBehavior(2));
    getCombo().setListener(this);
    getEffects().setListener(this);
  }//end constructor
  
  @Override
  public final void drawActor(Vec2 screenPos) {
    attackHandler.drawActor(screenPos);
    // While charged under option 18, x shrinks to 3/4, so 40 becomes 30.
    if (GameOptions.isEnabled(18) && isCharged()) screenPos.setX(screenPos.getX() * 3 / 4);
  }//end method
  
  @Override
  public final void onHit(Unit bullet, int healthChange) {
    // Energy is charged before the TimedActor check, so timed hits cost energy too.
    getEffects().getEnergy().decrease(-healthChange);
        
    if (bullet instanceof TimedActor) getTimer().release();
    else {
      if (bullet instanceof FleeState | bullet instanceof AttackState) AudioManager.playSound(nextRandomId());
      if (bullet instanceof TrackingActor) getBattleFlow().queueSkill(0);
      
      if (bullet instanceof HitState) {
        // When already guarding, the hit only delays the guard's exit; otherwise a counter starts
        // with phase 2.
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
    
  }//end method
  
  @Override
  protected final void onAct() {
    super.onAct();
  }//end method
}//end class
