package game.battle2;

import app.task.Vec2;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Bullet;
import game.combat.BulletListener;
import game.combat.DamageHandler;
import game.combat.PointListener;
import game.combat.Unit;
import game.stage.AudioManager2;
import game.stage.GameData;
import game.stage.actor.DamageActor;
import game.stage.actor.RollerActor;
import game.stage.actor.TimedActor;
import game.stage.actor.TrackingActor;
import game.stage2.AttackState;
import game.stage2.FleeState;
import game.stage2.HitState;
import game.stage2.ShieldState;

/**
 * Unlike the other actors, this one wraps the battle flow in a PauseScene and also
 * listens on the map view for unit hits.
 */
public final class PlayerActor extends BaseActor implements DamageHandler, BulletListener, PointListener {
  private ActorListener attackHandler;
  private PauseScene movement;
  
  public PlayerActor() {
    attackHandler = new ActorListener(this);
    // getBattleFlow() is already non-null here, because the BaseActor constructor runs before this
    // body.
    movement = new PauseScene(getBattleFlow());
    setScene(movement);
    getScene().setView(new ActorView());
    getEffectsRef().setHandler(this);
    getSound().setListener(this);
    getTimerRef().setListener(this);
  }//end constructor
  
  @Override
  public final void onBulletFired(Vec2 screenPos) {
    attackHandler.onBulletFired(screenPos);
    // While charged, x is scaled by 3/4 with integer division: 40 becomes 30, -10 becomes -7.
    if (GameData.isUnlocked(18) && isCharged()) screenPos.setX(screenPos.getX() * 3 / 4);
  }//end method
  
  @Override
  public final void onBulletFired(Bullet bullet) {
    
  }//end method
  
  @Override
  public final void onUnitHit(Unit unit) {
    // Damage is the first entry (weapon power) of the kind's STATS row, tripled for DamageActor and
    // RollerActor.
    if (unit instanceof DamageActor || unit instanceof RollerActor) getSound().setDamage(UnitFactory.STATS[getState().getY()][0] * 3);
    else getSound().setDamage(UnitFactory.STATS[getState().getY()][0]);
  }//end method
  
  @Override
  public final void onHit(Unit bullet, int healthChange) {
    // Energy drops by the negated change, so a healthChange of -5 takes 5. This happens before the
    // TimedActor check.
    getEffectsRef().getBody().add(-healthChange);
    
    if (bullet instanceof TimedActor) getAnimator().kill();
    else {
      if (bullet instanceof FleeState | bullet instanceof AttackState) AudioManager2.playSound(nextRandomId());
      if (bullet instanceof TrackingActor)  getBattleFlow().queueSkill(0);
      if (bullet instanceof HitState) {
        // A HitState hit while already guarding only extends the guard; otherwise it starts a
        // counter with phase 2.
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
