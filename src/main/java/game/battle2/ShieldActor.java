/*
 * Runs a shield battle actor without an ActorListener, using the battle flow directly as its scene
 * with an ActorView. onBulletFired scales x first by the turret on the actor's cell and then by
 * the charge window. onHit leaves health unchanged for ShootState and TimedActor hits but still
 * drives the flow's skill and guard states.
 */
package game.battle2;

import app.engine.Cell;
import app.task.Vec2;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.DamageHandler;
import game.combat.PointListener;
import game.combat.Unit;
import game.main.GameScene;
import game.stage.AudioManager2;
import game.stage.GameData;
import game.stage.Turret;
import game.stage.actor.TimedActor;
import game.stage.actor.TrackingActor;
import game.stage2.AttackState;
import game.stage2.FleeState;
import game.stage2.HitState;
import game.stage2.ShieldState;
import game.stage2.ShootState;

/**
 * Has no ActorListener. onBulletFired instead scales x by the state of the turret on its tile.
 */
public final class ShieldActor extends BaseActor implements DamageHandler, PointListener {
  public ShieldActor() {
    setScene(getBattleFlow());
    getScene().setView(new ActorView());
    getTimerRef().setListener(this);
    getEffectsRef().setHandler(this);
  }//end constructor
  
  @Override
  public final void onBulletFired(Vec2 screenPos) {
    Cell physics = GameScene.getInstance().getMapGrid().getCellAtScreen(getState().getPosition());
    if (physics != null && physics instanceof Turret) {
      // Worked example with x = 40: an inactive turret gives 50 and an active one gives 60. A
      // charged window then makes 60 into 45, or 50 into 37. With no turret on the cell, x is left
      // for the charge check alone.
      if (!((Turret)physics).isActive()) screenPos.setX(screenPos.getX() * 125 / 100);
      else screenPos.setX(screenPos.getX() * 150 / 100);
    }//end if
    
    if (GameData.isUnlocked(18) && isCharged()) screenPos.setX(screenPos.getX() * 3 / 4);
  }//end method
  
  @Override
  public final void onHit(Unit bullet, int healthChange) {
    // Health is lowered only after this test, so unlike the other actors, a TimedActor hit ends
    // the actor without touching health.
    if (bullet instanceof TimedActor) getAnimator().kill();
    else {
      if (bullet instanceof FleeState | bullet instanceof AttackState) AudioManager2.playSound(nextRandomId());
      if (!(bullet instanceof ShootState)) getEffectsRef().getBody().add(-healthChange);
        
      if (bullet instanceof TrackingActor) getBattleFlow().queueSkill(0);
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
