/*
 * Enemy describes one roster unit whose attack value is a type index from 0 to 10. That index
 * selects a stats row, an icon frame and the actor class that createActor builds. refreshEnemies
 * rebuilds the shared static rosters for the current stage. onStart loads base stats and applies
 * unlock-based and counter-based reductions. onTurn allocates the pixel buffer that onDraw uses
 * for its bar, and onRemove frees it. Every instance shares the enemies and activeEnemies vectors.
 */
package game.stage;

import com.calvotor.mobile.framework.input.TriStateTouch;
import com.calvotor.mobile.framework.c.Graphics;
import app.engine.Actor;
import app.engine.Unit;

import game.stage.actor.TurretActor;
import game.stage.actor.ProgressActor;
import game.main.GameScreen;
import game.main.GameProgress;
import game.main.GameScene;
import game.text.TextLayout;
import app.sprite.TileLayer;

import java.util.Vector;

public final class Enemy extends Unit {
    private static Vector enemies = null;
    private static Vector activeEnemies = null;
    /**
     * Each row is indexed by type. The columns are base move range, base defense, the initial
     * status value and a group code that onStart compares against 0 and 2.
     */
    public static final short[][] stats = new short[][]{{100, 30, 100, 0}, {80, 20, 80, 0}, {50, 20, 0, 3}, {100, 30, 200, 2}, {50, 20, 200, 1}, {150, 30, 150, 0}, {50, 30, 0, 3}, {200, 40, 180, 4}, {20, 20, 600, 1}, {200, 40, 300, 4}, {180, 30, 200, 2}};
    public static final short[][] skills = new short[][]{{2, 0, 3, 4, 1}, {0, 2}, {4, 3}, {2, 0, 3, 4, 1}, {3, 4, 0}};
    /**
     * The i-th enemy of a stage gets type spawnOrder[i]. No spawnCounts entry exceeds 10, so the
     * index never passes the end of this array.
     */
    private static int[] spawnOrder = new int[]{2, 0, 1, 3, 4, 5, 8, 10, 9, 7};
    /**
     * Roster size by stage index. For example, stage 2 yields 4 enemies of types 2, 0, 1 and 3.
     */
    private static int[] spawnCounts = new int[]{2, 3, 4, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 10, 10, 10, 10};
    private TriStateTouch renderer;
    private int[] buffer;

    public static Vector getActiveEnemies() {
        if (activeEnemies == null) {
            activeEnemies = new Vector();
        }
        return activeEnemies;
    }

    public static void refreshEnemies() {
        // Both lists are cleared first, so repeated calls never accumulate old enemies.
        getEnemies().removeAllElements();
        getActiveEnemies().removeAllElements();
        for (int i = 0; i < spawnCounts[GameProgress.getInstance().getStage()]; i++) {
            Enemy enemy = new Enemy();
            enemy.setAttack(spawnOrder[i]);
            enemy.pause();
            getEnemies().addElement(enemy);
        }
        // The type-6 enemy is added on top of the stage roster only when unlock 9 is set.
        if (GameData.isUnlocked(9)) {
            Enemy enemy = new Enemy();
            enemy.setAttack(6);
            enemy.pause();
            getEnemies().addElement(enemy);
        }
        // activeEnemies is filled only for rosters of six or fewer; larger rosters leave it empty.
        // For example, stage 4 gives 6 enemies, and the extra type 6 makes 7, so none become
        // active.
        if (getEnemies().size() <= 6) {
            for (int i = 0; i < getEnemies().size(); i++) {
                getActiveEnemies().addElement(getEnemies().elementAt(i));
            }
        }
    }

    public static Vector getEnemies() {
        if (enemies == null) {
            enemies = new Vector();
        }
        return enemies;
    }

    public final void setRenderer(TriStateTouch renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void onDraw(Graphics graphics, int x, int y) {
        int spriteIdx = 14;
        // When the renderer is in state two and a status is set, the draw is shifted by
        // GameScreen's timer position, and the frame index moves past 14 by the length of
        // GameScreen's images array.
        if (this.renderer != null && this.renderer.isStateTwo() && this.hasStatus()) {
            x += GameScreen.getInstance().timer.getX();
            y += GameScreen.getInstance().timer.getY();
            spriteIdx = 14 + GameScreen.getInstance().images.length;
        }
        GameScene.getInstance().getSpriteSet().paintSequence(graphics, x, y, null, 20, spriteIdx, 0, 0, 0);
        short[] tileInfo = GameScene.getInstance().getSpriteSet().getBounds(19, 0, 0, 0, 0, 0, 0);
        // The rectangles of sequence 20 at frame 14 give the anchor points: entry 0 places the
        // move-range number, and entry 1 places the type icon from sequence 18.
        short[][] posInfo = GameScene.getInstance().getSpriteSet().getRectangles(20, 14, 0, x, y);
        TextLayout.drawNumber(graphics, GameScene.getInstance().getSpriteSet(), 0, this.getMoveRange(), posInfo[0][0], posInfo[0][1], tileInfo[2], 8);
        GameScene.getInstance().getSpriteSet().paintSequence(graphics, posInfo[1][0], posInfo[1][1], null, 18, this.getAttack(), 0, 0, 0);
        // The bar is drawn only while hasStatus is false, and it uses the buffer allocated in
        // onTurn, so onTurn must have run before this branch. Every pixel is filled with one
        // constant and painted, then rewritten column by column and painted again on top.
        if (!this.hasStatus()) {
            short[] barInfo = GameScene.getInstance().getSpriteSet().getBounds(20, 14, x, y, 0, 0, 0);
            for (int i = 0; i < this.buffer.length; i++) {
                this.buffer[i] = 1711276032;
            }
            graphics.drawRgb(this.buffer, barInfo[2], barInfo[0], barInfo[1], barInfo[2], barInfo[3]);
            // columns past the fill level are shaded, the rest stays clear
            for (int col = 0; col < barInfo[2]; col++) {
                // Worked case: width 40, statusSize 1, statusCount 4 gives 40*2 = 80 > 4*col for
                // columns 0 to 19, so those get 0 and columns 20 to 39 get the other constant.
                // With statusCount 0, every column takes the first branch whenever 40*(size+1) is
                // positive.
                if (barInfo[2] * (this.getStatusSize() + 1) > this.getStatusCount() * col) {
                    for (int row = 0; row < barInfo[3]; row++) {
                        this.buffer[row * barInfo[2] + col] = 0;
                    }
                } else {
                    for (int row = 0; row < barInfo[3]; row++) {
                        this.buffer[row * barInfo[2] + col] = -2013265920;
                    }
                }
            }
            graphics.drawRgb(this.buffer, barInfo[2], barInfo[0], barInfo[1], barInfo[2], barInfo[3]);
        }
    }

    public final TriStateTouch getRenderer() {
        return this.renderer;
    }

    @Override
    public final void onStart() {
        this.getAnimator().setActive(false);
        if (GameData.isUnlocked(21)) {
            this.applyStatus(0);
        } else {
            this.applyStatus(stats[this.getAttack()][2]);
        }
        this.setMoveRange(stats[this.getAttack()][0]);
        this.setDefense(stats[this.getAttack()][1]);
        if (this.getAttack() == 4 && GameData.isUnlocked(2)) {
            this.setMoveRange(this.getMoveRange() - 20);
        }
        if (this.getAttack() == 7 && GameData.isUnlocked(5)) {
            this.setMoveRange(this.getMoveRange() - 50);
        }
        if (this.getAttack() == 9 && GameData.isUnlocked(6)) {
            this.setDefense(this.getDefense() - 10);
        }
        // Group 0 covers types 0, 1 and 5. Group 2, checked next, covers types 3 and 10.
        if (stats[this.getAttack()][3] == 0 && UnitCounter.isFull(1)) {
            this.setMoveRange(this.getMoveRange() - 20);
        }
        if (stats[this.getAttack()][3] == 2 && UnitCounter.isFull(9)) {
            this.setMoveRange(this.getMoveRange() - 20);
        }
        if (this.getAttack() == 9 && UnitCounter.isFull(10)) {
            this.setMoveRange(this.getMoveRange() - 30);
        }
        if (UnitCounter.isFull(3)) {
            this.setDefense(this.getDefense() - 5);
        }
    }

    @Override
    public final void onTurn() {
        // Allocated once, with its size set to width × height from the bounds of sequence 20 at
        // frame 14. It is kept until onRemove.
        if (this.buffer == null) {
            short[] info = GameScene.getInstance().getSpriteSet().getBounds(20, 14, 0, 0, 0, 0, 0);
            short w = info[2];
            this.buffer = new int[w * info[3]];
        }
        this.countTurn();
    }

    @Override
    public final void onRemove() {
        this.buffer = null;
    }

    @Override
    public final Actor createActor() {
        Actor actor = null;
        switch (this.getAttack()) {
            case 0: {
                actor = new game.stage.actor.MenuPanel();
                break;
            }
            case 1: {
                actor = new TurretActor();
                break;
            }
            case 2: {
                actor = new ProgressActor();
                break;
            }
            case 3: {
                actor = new game.stage.actor.RollerActor();
                break;
            }
            case 4: {
                actor = new game.stage.actor.TrackingActor();
                break;
            }
            case 5: {
                actor = new game.stage.actor.PatrolActor();
                break;
            }
            case 6: {
                actor = new game.stage.actor.BarrierActor();
                break;
            }
            case 7: {
                actor = new game.stage.actor.FlyerActor();
                break;
            }
            case 8: {
                actor = new game.stage.actor.TimedActor();
                break;
            }
            case 9: {
                actor = new game.stage.actor.SlidingActor();
                break;
            }
            case 10: {
                // This is the last case, so the missing break lets nothing fall through.
                actor = new game.stage.actor.DamageActor();
            }
        }
        if (actor != null) {
            GameScene.getInstance().addKill();
            if (GameScene.getInstance().getKills() > 10) {
                // The test is strictly greater than 10, so only the 11th and later creations tick
                // counter 3.
                UnitCounter.addTick(3);
            }
            // State Y holds the type index and is reused below as the tile index, so each type
            // draws its own tile.
            actor.getState().setY(this.getAttack());
            // Side 2 (a building, opposite to the wolves) facing right.
            actor.getState().setX(2);
            actor.getState().setAngle(2);
            actor.getState().setPath(new TileLayer(GameScene.getInstance().getSpriteSet(0)));
            actor.getState().getPath().setTileIndex(actor.getState().getY());
            actor.pause();
        }
        return actor;
    }
}
