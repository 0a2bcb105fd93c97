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
 * Uses the battle flow directly as its scene, with the plain ActorView.
 */
public final class EnemyActor extends BaseActor implements DamageHandler, PointListener {
  private ActorListener attackHandler;
  
  public EnemyActor() {
    attackHandler = new ActorListener(this);
    setScene(getBattleFlow());
    getScene().setView(new ActorView());
    getTimerRef().setListener(this);
    getEffectsRef().setHandler(this);
  }//end constructor
  
  @Override
  public final void onBulletFired(Vec2 screenPos) {
    attackHandler.onBulletFired(screenPos);
    if (GameData.isUnlocked(18) && isCharged()) screenPos.setX(screenPos.getX() * 3 / 4);
  }//end method
  
  @Override
  public final void onHit(Unit bullet, int healthChange) {
    // Energy is charged first, so TimedActor hits also cost energy before the timer is released.
    getEffectsRef().getBody().add(-healthChange);
    
    if (bullet instanceof TimedActor) getAnimator().kill();
    else {
      if (bullet instanceof FleeState | bullet instanceof AttackState) AudioManager2.playSound(nextRandomId());
      if (bullet instanceof TrackingActor)  getBattleFlow().queueSkill(0);
      if (bullet instanceof HitState) {
        // When already guarding, markPending delays the guard's exit by one update instead of
        // queueing another counter.
        if (getBattleFlow().isGuardState()) getBattleFlow().markPending();
        else getBattleFlow().queueCounter(2);
      }//end if
      
      // With option 18, these three hit types arm the charge window that onBulletFired and onUpdate
      // read.
      if (GameData.isUnlocked(18) && (bullet instanceof ShieldState || bullet instanceof AttackState || bullet instanceof FleeState)) resetCooldown();
    }//end if
  }//end method
  
  @Override
  protected final void onUpdate() {
    if (GameData.isUnlocked(18)) consumeCharge();
  }//end method
  
  @Override
  protected final void onPreDraw(Graphics g, int x, int y) {}
  
  @Override
  protected final void onTick() {
    super.onTick();
  }//end method
}//end class
