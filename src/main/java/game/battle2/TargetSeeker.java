/*
 * Wraps another scene and adds a seek state. After the inner scene updates, an idle actor with no
 * target waits 50 updates, then scans the grid for ControllerHolder actors at least two columns to
 * its left and picks one at random as spawnTile. While seeking, each update steers the drawable
 * from the SpawnView given to setTarget toward that tile at a step of about 10. When the path
 * finishes, it calls onEnter.
 */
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

public final class TargetSeeker extends SceneWrapper {
  private SpawnView target;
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
      // target must be set through setTarget before seeking begins, since it is used here without
      // a null check.
      BombState actor = (BombState)target.createDrawable();
      if (actor != null) {
        int distX = actor.getState().getPosition().getX() - spawnTile.getX();
        int distY = actor.getState().getPosition().getY() - spawnTile.getY();

        if (distX != 0 || distY != 0) {
          if (distY > 0) actor.getSprite().setMoveFlags(5);
          else if (distY < 0) actor.getSprite().setMoveFlags(9);
            
          // Each delta is the axis distance scaled so the full step is about 10. With distX 30 and
          // distY 40, isqrt(2500) is 50, giving deltas 6 and 8.
          actor.getSprite().getDelta().setX(Math.abs(distX) * 10 / IntMath.isqrt(distX * distX + distY * distY));
          actor.getSprite().getDelta().setY(Math.abs(distY) * 10 / IntMath.isqrt(distX * distX + distY * distY));
        }//end if
      }//end if
      
      if (getGame().getState().getPath().isFinished()) onEnter();
    } else {
      if (isDone() && getGame().getSound().getTargeter().getTarget() == null) {
        timer.add(1);
        
        if (timer.isFull()) {
          candidates.removeAllElements();
          spawnTile = null;
          Vec2 search = GameScene.getInstance().getMapGrid().screenToGrid(getGame().getState().getPosition());
          
          // collect the positions of all controller holders left of the actor
          for (int i = 0; i < GameScene.getInstance().getMapGrid().getCellHeight(); i++) {
            // Vec2.ORIGIN is shared scratch space, so both coordinates are set before each getCell.
            Vec2.ORIGIN.setY(i);
            
            // Columns start two left of the actor's own and run down to 0, and this repeats on
            // every row.
            for (int j = search.getX() - 2; j >= 0; j--) {
              Vec2.ORIGIN.setX(j);
              Cell cell = GameScene.getInstance().getMapGrid().getCell(Vec2.ORIGIN);
              if (cell != null && cell.getActor() instanceof ControllerHolder) candidates.addElement(cell.getActor().getState().getPosition());
            }//end for
          }//end for
          
          if (candidates.size() > 0) spawnTile = (Vec2)candidates.elementAt(MathUtils.randomInt(candidates.size()));
          
          // The timer is cleared only when a tile was found and the switch to seeking succeeds.
          if (spawnTile != null && getNode().setIndex(stateSeek)) {
            timer.setValue(0);
            getGame().getState().getPath().setPhase(1);
          }//end if
        }//end if
      }//end if
    }//end if
  }//end method
    
  public final boolean isSeeking() {
    return getNode().getIndex() == stateSeek;
  }//end method
  
  public final void setTarget(SpawnView behavior) {
    this.target = behavior;
  }//end method
  
  @Override
  public final void reset() {
    getInner().reset();
  }//end method
}//end class
