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
 * Its scene is a Spear wrapping the battle flow.
 */
public final class LancerActor extends BaseActor implements DamageHandler, PointListener {
  private AttackHandler attackHandler;
  
  public LancerActor() {
    attackHandler = new AttackHandler(this);
    setScene(new Spear(getBattleFlow()));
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
    // Energy is charged first, so TimedActor hits also cost energy.
    getEffects().getEnergy().decrease(-healthChange);
    
    if (bullet instanceof TimedActor) getTimer().release();
    else {
      if (bullet instanceof FleeState | bullet instanceof AttackState) AudioManager.playSound(nextRandomId());
      
      // Skills queue with phase 1 and counters with 3, one higher than the other actors' 0 and 2.
      if (bullet instanceof TrackingActor) getBattleFlow().queueSkill(1);
      if (bullet instanceof HitState) {
        // During guard, the hit only delays the guard's exit through markPending.
        if (getBattleFlow().isGuardState()) getBattleFlow().markPending();
        else getBattleFlow().queueCounter(3);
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
