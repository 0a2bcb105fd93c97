/*
 * Runs a lancer battle actor whose battle flow is wrapped in a TimerScene before it becomes the
 * scene. Hits lower health and push the flow into skill or guard states, using priorities one
 * above those the other actors pass. With option 18, certain hits arm the BaseActor charge window,
 * which onUpdate counts down and onBulletFired applies.
 */
package game.battle2;

import app.task.Vec2;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.DamageHandler;
import game.combat.PointListener;
import game.combat.Unit;
import game.stage.AudioManager2;
import game.stage.GameData;
import game.stage.actor.TimedActor;
import game.stage.actor.TrackingActor;
import game.stage2.AttackState;
import game.stage2.FleeState;
import game.stage2.HitState;
import game.stage2.ShieldState;

/**
 * Its scene is a TimerScene wrapping the battle flow.
 */
public final class LancerActor extends BaseActor implements DamageHandler, PointListener {
  private ActorListener attackHandler;
  
  public LancerActor() {
    attackHandler = new ActorListener(this);
    setScene(new TimerScene(getBattleFlow()));
    getScene().setView(new ActorView());
    getTimerRef().setListener(this);
    getEffectsRef().setHandler(this);
  }//end constructor
  
  @Override
  public final void onBulletFired(Vec2 screenPos) {
    attackHandler.onBulletFired(screenPos);
    // Scaling runs after the listener has handled the point, so it shrinks whatever x the listener
    // left.
    if (GameData.isUnlocked(18) && isCharged()) screenPos.setX(screenPos.getX() * 3 / 4);
  }//end method
   
  @Override
  public final void onHit(Unit bullet, int healthChange) {
    getEffectsRef().getBody().add(-healthChange);
    
    if (bullet instanceof TimedActor) getAnimator().kill();
    else {
      if (bullet instanceof FleeState | bullet instanceof AttackState) AudioManager2.playSound(nextRandomId());
      
      // Priority 1 becomes the path phase of the skill state, and 3 below becomes the phase of the
      // guard state. Each takes effect only if BattleFlow's switch to that state succeeds.
      if (bullet instanceof TrackingActor) getBattleFlow().queueSkill(1);
      if (bullet instanceof HitState) {
        if (getBattleFlow().isGuardState()) getBattleFlow().markPending();
        else getBattleFlow().queueCounter(3);
      }//end if
      
      if (GameData.isUnlocked(18) && (bullet instanceof ShieldState || bullet instanceof AttackState || bullet instanceof FleeState)) resetCooldown();
    }//end if
  }//end method
  
  @Override
  protected final void onUpdate() {
    if (GameData.isUnlocked(18)) consumeCharge();
  }//end method
  
  @Override
  protected final void onPreDraw(Graphics g, int x, int y) {
    
  }//end method

  @Override
  protected final void onTick() {
    super.onTick();
  }//end method
}//end class
