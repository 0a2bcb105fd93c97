/*
 * Builds and configures the five battle stage screens and deploys units into them. createScreen
 * maps a type from 0 to 4 to a concrete stage. It sets the stage's state, its animation path and
 * its body max, including bonuses from unlocks and counters, then fills the body and pauses the
 * screen. tryDeploy spends score to place a unit and its cell into the first unfinished stage
 * whose type matches one of the unit's skills.
 */
package game.battle;

import app.engine.Cell;
import app.engine.Screen;
import app.engine.ScreenManager;
import app.engine.Unit;
import app.sprite.TileLayer;
import game.main.GameScene;
import game.stage.Enemy;
import game.stage.GameData;
import game.stage.UnitCounter;

public final class UnitManager extends ScreenManager {

    public static final int[] slotOrder = new int[]{0, 1, 3, 2, 4};
    public static final int[] costs = new int[]{2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5};
    /**
     * Rows are indexed by stage type 0 to 4. Column 0 is the body max set in createScreen. Columns
     * 1 and 2 are the timer deltas that ActionPhase applies on beginning and on interrupt or
     * finish.
     */
    public static final short[][] unitStats = new short[][]{{80, 10, 16}, {1, 8, 14}, {1, 8, 14}, {120, 15, 20}, {200, 8, 12}};

    @Override
    protected final Screen createScreen(int type) {
        Screen data;
        // Any type outside 0 to 4 yields null, and the caller receives that null.
        switch (type) {
            case 0:
                data = new ChargeStage();
                break;
            case 1:
                data = new ShieldStage();
                break;
            case 2:
                data = new SummonStage();
                break;
            case 3:
                data = new HealStage();
                break;
            case 4:
                data = new BurstStage();
                break;
            default:
                data = null;
        }

        if (data != null) {
            data.setPaused(false);
            data.getState().setY(type);
            data.getState().setX(1);
            data.getState().setAngle(2);
            // The path's tile index is the stage type, so each type draws its own tiles from
            // sprite set 1.
            data.getState().setPath(new TileLayer(GameScene.getInstance().getSpriteSet(1)));
            data.getState().getPath().setTileIndex(data.getState().getY());
            // For type 4 the body max is 200, plus 100 with unlock 14 for 300, plus 20 when
            // UnitCounter.isFull(4) for 320. Filling afterwards starts the stage at that full
            // value.
            data.getEffects().getBody().setMax(unitStats[data.getState().getY()][0]);
            if (data.getState().getY() == 4 && GameData.isUnlocked(14)) {
                data.getEffects().getBody().setMax(data.getEffects().getBody().getMax() + 100);
            }

            if (UnitCounter.isFull(4)) {
                data.getEffects().getBody().setMax(data.getEffects().getBody().getMax() + 20);
            }


            data.getEffects().getBody().fill();
            data.pause();
        }

        return data;
    }

    public final boolean tryDeploy(Unit unit, Cell cell) {
        // All three conditions must hold; otherwise nothing is spent and the method returns false.
        if (GameScene.getInstance().getScore() >= unit.getMoveRange() && unit.hasStatus() && cell.canPlace(unit)) {
            // Skills are tried in list order, so an earlier skill in the unit's group wins over
            // later ones, and an empty skill list always returns false.
            for (int i = 0; i < Enemy.skills[Enemy.stats[unit.getAttack()][3]].length; ++i) {
                short skill = Enemy.skills[Enemy.stats[unit.getAttack()][3]][i];
                // a negative skill matches any free stage
                if (unit.getAttack() == 8 && GameData.isUnlocked(7)) {
                    skill = -1;
                }

                if (Enemy.stats[unit.getAttack()][3] == 1 && UnitCounter.isFull(8)) {
                    skill = -1;
                }

                if (GameData.isUnlocked(22)) {
                    skill = -1;
                }

                // Screens are scanned from the last index down, so among matching stages the one
                // with the highest index gets the unit.
                for (int j = this.getCount() - 1; j >= 0; --j) {
                    BattleStage stage = (BattleStage) this.getScreen(j);
                    if (!stage.isFinished() && (skill < 0 || stage.getState().getY() == skill)) {
                        // The whole move range is deducted; the entry check above guaranteed that
                        // the score covers it.
                        GameScene.getInstance().addScore(-unit.getMoveRange());
                        unit.clearStatuses();
                        stage.setActor(unit);
                        stage.setBattleState(cell);
                        stage.advance();
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
