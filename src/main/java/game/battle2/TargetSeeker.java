package game.battle2;

import app.engine.Cell;
import app.engine.Scene;
import app.engine.SceneWrapper;
import app.task.BoundedCounter;
import app.task.Vec2;
import com.calvotor.mobile.framework.b.MathUtils;
import game.main.GameScene;
import game.battle.ControllerHolder;
import game.stage2.BombState;
import game.text.IntMath;
import java.util.Vector;

/**
 * Adds a seek state over the wrapped scene. After 50 qualifying updates in ready with no target,
 * it picks a ControllerHolder at least two columns to the left.
 */
public final class TargetSeeker extends SceneWrapper {
  private TargetingBehavior target;
  private Vec2 spawnTile;
  private Vector candidates;
  private BoundedCounter timer;
  private int stateSeek;
  
  public TargetSeeker(Scene innerScene) {
    super(innerScene);
    candidates = new Vector();
    timer = new BoundedCounter();
    stateSeek = getNode().allocate();
    timer.setMax(50);
  }//end constructor
  
  @Override
  public final void update() {
    getInner().update();
    
    if (getNode().getIndex() == stateSeek) {
      // setTarget must be called before the seek state is reached, and its target must be a
      // BombState or null.
      BombState actor = (BombState)target.getTarget();
      if (actor != null) {
        int distX = actor.getSprite().getPosition().getX() - spawnTile.getX();
        int distY = actor.getSprite().getPosition().getY() - spawnTile.getY();

        if (distX + distY != 0) {
          // When distY is 0 the direction is left unchanged.
          if (distY > 0) actor.getPath().setDirection(5);
          else if (distY < 0) actor.getPath().setDirection(9);
            
          // Speed components are scaled so the pair has length about 10. Distances 3 and 4 give
          // isqrt(25) = 5, so speeds 6 and 8.
          actor.getPath().getSpeed().setX(Math.abs(distX) * 10 / IntMath.isqrt(distX * distX + distY * distY));
          actor.getPath().getSpeed().setY(Math.abs(distY) * 10 / IntMath.isqrt(distX * distX + distY * distY));
        }//end if
      }//end if
      
      if (getGame().getSprite().getState().isReady()) onEnter();
    } else {
      if (isDone() && getGame().getMapView().getTile().getTarget() == null) {
        timer.add(1);
        
        // The timer resets only when seeking starts, so if no candidate is found the scan repeats
        // on every later update.
        if (timer.isFull()) {
          candidates.removeAllElements();
          spawnTile = null;
          Vec2 search = GameScene.getInstance().getMapData().getTile(getGame().getSprite().getPosition());
          
          // collect the positions of all controller holders left of the actor
          for (int i = 0; i < GameScene.getInstance().getMapData().getRows(); i++) {
            // Vec2.temp is shared scratch space, so both coordinates are set before each getCell.
            Vec2.temp.setY(i);
            
            // Starts two columns left of the actor's tile and walks down to column 0.
            for (int j = search.getX() - 2; j >= 0; j--) {
              Vec2.temp.setX(j);
              Cell cell = GameScene.getInstance().getMapData().getCell(Vec2.temp);
              if (cell != null && cell.getActor() instanceof ControllerHolder) candidates.addElement(cell.getActor().getSprite().getPosition());
            }//end for
          }//end for
          
          if (candidates.size() > 0) spawnTile = (Vec2)candidates.elementAt(MathUtils.randomInt(candidates.size()));
          
          if (spawnTile != null && getNode().tryLock(stateSeek)) {
            timer.setValue(0);
            getGame().getSprite().getState().setPhase(1);
          }//end if
        }//end if
      }//end if
    }//end if
  }//end method
    
  public final void setTarget(TargetingBehavior behavior) {
    this.target = behavior;
  }//end method
  
  @Override
  public final void reset() {
    getInner().reset();
  }//end method
}//end class
