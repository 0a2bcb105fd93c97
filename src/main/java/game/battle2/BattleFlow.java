package game.battle2;

import app.engine.Scene;
import app.task.IndexCounter;
import game.main.GameScene;

/**
 * Battle state machine on an IndexCounter with six states, checked against getNode().getIndex() on
 * each update. A state is entered only when setIndex for it succeeds.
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
    // update never leaves the hit state. Once the sprite state is ready, the score is added and
    // the timer released once; the dead task is disposed by the scheduler.
    if (isHitState()) {
      if (getGame().getState().getPath().isFinished() && !getGame().getAnimator().isDead()) {
        GameScene.getInstance().addScore(((BaseActor) getGame()).getBounty());
        GameScene.getInstance();
        getGame().getAnimator().kill();
        GameScene.getInstance();
      }
    } else {
      // Energy at or below zero moves any other state into hit with phase 2, before the per-state
      // handling below runs in the same update.
      if (getGame().getEffectsRef().getBody().getValue() <= 0 && getNode().setIndex(stateHit)) {
        getGame().getState().getPath().setPhase(2);
        getNode().lock();
      }//end if
      
      if (isDone()) {
        getGame().getTimerRef().moveTowardTarget();
        if (getGame().getState().getPosition().getX() < GameScene.getInstance().getMapGrid().getOriginX()) GameScene.getInstance().startSpecial();
      }//end if
      
      if (getNode().getIndex() == stateAttack) {
        getView().createDrawable();
        
        if (getGame().getState().getPath().isFinished()) {
          getGame().getSound().getTargeter().findTarget();       
          onExit();
        }        
      } else {
        // This runs on every update outside the attack state, skill and guard included, so target
        // mode and the tile are reset there too. Attack starts only with a targetable target.
        getGame().getSound().getArea().add(1);
        getGame().getSound().getTargeter().findTarget();
        
        if (getGame().getSound().getTargeter().getTarget() != null && getGame().getSound().getArea().isFull() && getNode().setIndex(stateAttack)) {
          getGame().getSound().getArea().setValue(0);
          getGame().getState().getPath().setPhase(1);
        }
      }//end if
      
      // A move state with no target falls back to ready through onEnter.
      if (getNode().getIndex() == stateMove && getGame().getSound().getTargeter().getTarget() == null) onEnter();
      
      // Skill ends only once the sprite state is ready. With energy left, it goes to ready if
      // there is no target; otherwise it spends one count and moves on through onExit.
      if (isSkillState() && getGame().getState().getPath().isFinished()) {
        getNode().unlock();
        getGame().getState().getPath().setTileIndex(getGame().getState().getY());
        
        if (getGame().getEffectsRef().getBody().getValue() <= 0) {
          GameScene.getInstance().addScore(((BaseActor) getGame()).getBounty());
          GameScene.getInstance();
          getGame().getAnimator().kill();
          GameScene.getInstance();
        } else {
          if (getGame().getSound().getTargeter().getTarget() == null) onEnter();
          else {
            getGame().getState().getPath().setPhase(1);
            getGame().getState().getPath().setCounter(getGame().getState().getPath().getCounter() - 1);                    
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
          getGame().getState().getPath().setTileIndex(getGame().getState().getY());
          
          if (getGame().getSound().getTargeter().getTarget() == null) onEnter();
          else {
            getGame().getState().getPath().setPhase(1);
            getGame().getState().getPath().setCounter(getGame().getState().getPath().getCounter() - 1);
            onExit();
          }
        } else {
          skillPending = false;
          if (getGame().getEffectsRef().getBody().getValue() <= 0) {
            GameScene.getInstance().addScore(((BaseActor) getGame()).getBounty());
            GameScene.getInstance();
            getGame().getAnimator().kill();
            GameScene.getInstance();
          }
        }//end if
      }//end if
    }//end if    
  }//end method
  
  public final void queueSkill(int priority) {
    // Both queue methods act only if setIndex succeeds. The priority becomes the sprite's phase,
    // with animation 12.
    if (getNode().setIndex(stateSkill)) {
      getGame().getState().getPath().setTileIndex(12);
      getGame().getState().getPath().setPhase(priority);
      getNode().lock();
    }//end if
  }//end method
  
  public final void queueCounter(int priority) {
    if (getNode().setIndex(stateGuard)) {
      skillPending = true;
      getGame().getState().getPath().setTileIndex(12);
      getGame().getState().getPath().setPhase(priority);
      getGame().getState().getPath().setLoop(true);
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
    if (getNode().setIndex(stateReady)) {
      getGame().getState().setAngle(1);
      getGame().getTimerRef().setMoveFlags(1);
      getGame().getState().getPath().setPhase(0);
      getGame().getState().getPath().setLoop(true);
    }//end if
  }//end method
  
  @Override
  public final void onExit() {
    getNode().setIndex(stateMove);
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
