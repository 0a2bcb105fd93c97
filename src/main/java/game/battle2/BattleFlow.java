package game.battle2;

import app.engine.Scene;
import app.task.IndexCounter;
import game.main.GameScene;

/**
 * Battle state machine on an IndexCounter with six states, checked against getNode().getIndex() on
 * each update. A state is entered only when tryLock for it succeeds.
 */
public final class BattleFlow extends Scene {
  private boolean skillPending;
  private int stateReady = 0;
  private int stateAttack = 0;
  private int stateMove = 0;
  private int stateHit = 0;
  private int stateSkill = 0;
  private int stateGuard = 0;
  
  public BattleFlow() {
    setNode(new IndexCounter());
    // States are told apart only by the values allocate() returns, so every comparison below needs
    // these six to be distinct. The zero initialisers above are overwritten here.
    stateReady = getNode().allocate();
    stateAttack = getNode().allocate();
    stateMove = getNode().allocate();
    stateHit = getNode().allocate();
    stateSkill = getNode().allocate();
    stateGuard = getNode().allocate();        
  }//end constructor
  
  @Override
  public final void update() {
    // update never leaves the hit state. Once the sprite state is ready, every update adds the
    // score and releases the timer again.
    if (isHitState()) {
      if (getGame().getSprite().getState().isReady()) {
        GameScene.getInstance().addScore(getGame().getScore());
        GameScene.getInstance();
        getGame().getTimer().release();
        GameScene.getInstance();
      }
    } else {
      // Energy at or below zero moves any other state into hit with phase 2, before the per-state
      // handling below runs in the same update.
      if (getGame().getEffects().getEnergy().getValue() <= 0 && getNode().tryLock(stateHit)) {
        getGame().getSprite().getState().setPhase(2);
        getNode().lock();
      }//end if
      
      if (isDone()) {
        getGame().getCombo().advance();
        if (getGame().getSprite().getPosition().getX() < GameScene.getInstance().getMapData().getColumns()) GameScene.getInstance().refreshState();
      }//end if
      
      if (getNode().getIndex() == stateAttack) {
        getView().createDrawable();
        
        if (getGame().getSprite().getState().isReady()) {
          getGame().getMapView().getTile().clearTile();       
          onExit();
        }        
      } else {
        // This runs on every update outside the attack state, skill and guard included, so target
        // mode and the tile are reset there too. Attack starts only with a targetable target.
        getGame().getMapView().getTargetInfo().setTargetMode(1);
        getGame().getMapView().getTile().clearTile();
        
        if (getGame().getMapView().getTile().getTarget() != null && getGame().getMapView().getTargetInfo().isTargetable() && getNode().tryLock(stateAttack)) {
          getGame().getMapView().getTargetInfo().setTargetIndex(0);
          getGame().getSprite().getState().setPhase(1);
        }
      }//end if
      
      // A move state with no target falls back to ready through onEnter.
      if (getNode().getIndex() == stateMove && getGame().getMapView().getTile().getTarget() == null) onEnter();
      
      // Skill ends only once the sprite state is ready. With energy left, it goes to ready if
      // there is no target; otherwise it spends one count and moves on through onExit.
      if (isSkillState() && getGame().getSprite().getState().isReady()) {
        getNode().unlock();
        getGame().getSprite().getState().setAnimation(getGame().getSprite().getLevel());
        
        if (getGame().getEffects().getEnergy().getValue() <= 0) {
          GameScene.getInstance().addScore(getGame().getScore());
          GameScene.getInstance();
          getGame().getTimer().release();
          GameScene.getInstance();
        } else {
          if (getGame().getMapView().getTile().getTarget() == null) onEnter();
          else {
            getGame().getSprite().getState().setPhase(1);
            getGame().getSprite().getState().setCount(getGame().getSprite().getState().getCount() - 1);                    
            onExit();
          }//end if
        }//end if
      }//end if
      
      
      if (isGuardState()) {
        // queueCounter sets skillPending, so the first guard update only clears it and checks
        // energy, and the next update leaves the state. Each markPending during guard adds one
        // more such update.
        if (!skillPending) {
          getNode().unlock();
          getGame().getSprite().getState().setAnimation(getGame().getSprite().getLevel());
          
          if (getGame().getMapView().getTile().getTarget() == null) onEnter();
          else {
            getGame().getSprite().getState().setPhase(1);
            getGame().getSprite().getState().setCount(getGame().getSprite().getState().getCount() - 1);
            onExit();
          }
        } else {
          skillPending = false;
          if (getGame().getEffects().getEnergy().getValue() <= 0) {
            GameScene.getInstance().addScore(getGame().getScore());
            GameScene.getInstance();
            getGame().getTimer().release();
            GameScene.getInstance();
          }
        }//end if
      }//end if
    }//end if    
  }//end method
  
  public final void queueSkill(int priority) {
    // Both queue methods act only if tryLock succeeds. The priority becomes the sprite's phase,
    // with animation 12.
    if (getNode().tryLock(stateSkill)) {
      getGame().getSprite().getState().setAnimation(12);
      getGame().getSprite().getState().setPhase(priority);
      getNode().lock();
    }//end if
  }//end method
  
  public final void queueCounter(int priority) {
    if (getNode().tryLock(stateGuard)) {
      skillPending = true;
      getGame().getSprite().getState().setAnimation(12);
      getGame().getSprite().getState().setPhase(priority);
      getGame().getSprite().getState().setBusy(true);
      getNode().lock();
    }//end if
  }//end method
  
  public final boolean isSkillState() {
    return getNode().getIndex() == stateSkill;
  }//end method
  
  @Override
  public final void reset() {
    onEnter();
  }//end method
  
  public final void markPending() {
    skillPending = true;
  }//end method
  
  @Override
  public final void onEnter() {
    if (getNode().tryLock(stateReady)) {
      getGame().getSprite().setAction(1);
      getGame().getCombo().add(1);
      getGame().getSprite().getState().setPhase(0);
      getGame().getSprite().getState().setBusy(true);
    }//end if
  }//end method
  
  @Override
  public final void onExit() {
    getNode().tryLock(stateMove);
  }//end method
  
  @Override
  public final boolean isDone() {
    return getNode().getIndex() == stateReady;
  }//end method
  
  public final boolean isGuardState() {
    return getNode().getIndex() == stateGuard;
  }//end method
  
  public final boolean isHitState() {
    return getNode().getIndex() == stateHit;
  }//end method
}//end class
