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
 * Uses the battle flow directly as its scene, with the plain Behavior path node.
 */
public final class EnemyActor extends BaseActor implements DamageHandler, PointListener {
  private AttackHandler attackHandler;
  
  public EnemyActor() {
    attackHandler = new AttackHandler(this);
    setScene(getBattleFlow());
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
    // Energy is charged first, so TimedActor hits also cost energy before the timer is released.
    getEffects().getEnergy().decrease(-healthChange);
    
    if (bullet instanceof TimedActor) getTimer().release();
    else {
      if (bullet instanceof FleeState | bullet instanceof AttackState) AudioManager.playSound(nextRandomId());
      if (bullet instanceof TrackingActor)  getBattleFlow().queueSkill(0);
      if (bullet instanceof HitState) {
        // When already guarding, markPending delays the guard's exit by one update instead of
        // queueing another counter.
        if (getBattleFlow().isGuardState()) getBattleFlow().markPending();
        else getBattleFlow().queueCounter(2);
      }//end if
      
      // With option 18, these three hit types arm the charge window that drawActor and onIdle
      // read.
      if (GameOptions.isEnabled(18) && (bullet instanceof ShieldState || bullet instanceof AttackState || bullet instanceof FleeState)) resetCooldown();
    }//end if
  }//end method
  
  @Override
  public final void onIdle() {
    if (GameOptions.isEnabled(18)) consumeCharge();
  }//end method
  
  @Override
  protected final void drawOverlay(Graphics g, int x, int y) {}
  
  @Override
  protected final void onAct() {
    super.onAct();
  }//end method
}//end class
