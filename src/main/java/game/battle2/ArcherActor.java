/*
 * Runs an archer battle actor. The constructor makes the inherited battle flow its scene, shown
 * through a SpawnView, and registers the actor with its timer and effects. Each hit lowers health
 * and pushes the flow into its skill or guard state. With option 18, some hits also arm the charge
 * window from BaseActor, which onUpdate counts down and onBulletFired reads to shrink x.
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
 * Its view is a SpawnView(2) instead of ActorView; hit handling matches the other
 * actors.
 */
public final class ArcherActor extends BaseActor implements DamageHandler, PointListener {
  private ActorListener attackHandler;
  
  public ArcherActor() {
    attackHandler = new ActorListener(this);
    setScene(getBattleFlow());
    getScene().setView(new SpawnView(2));
    getTimerRef().setListener(this);
    getEffectsRef().setHandler(this);
  }//end constructor
  
  @Override
  public final void onBulletFired(Vec2 screenPos) {
    attackHandler.onBulletFired(screenPos);
    // While charged, x is cut to three quarters with integer division, so 7 becomes 21 / 4 = 5.
    if (GameData.isUnlocked(18) && isCharged()) screenPos.setX(screenPos.getX() * 3 / 4);
  }//end method
  
  @Override
  public final void onHit(Unit bullet, int healthChange) {
    getEffectsRef().getBody().add(-healthChange);
        
    // A TimedActor hit ends the actor at once. Health has already been lowered above, but no sound
    // or state change follows.
    if (bullet instanceof TimedActor) getAnimator().kill();
    else {
      if (bullet instanceof FleeState | bullet instanceof AttackState) AudioManager2.playSound(nextRandomId());
      if (bullet instanceof TrackingActor) getBattleFlow().queueSkill(0);
      
      // If the guard state is already active, a HitState hit only flags it pending. BattleFlow
      // turns that flag into one more death check before the guard state ends, instead of
      // restarting the state.
      if (bullet instanceof HitState) {
        if (getBattleFlow().isGuardState()) getBattleFlow().markPending();
        else getBattleFlow().queueCounter(2);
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
