/*
 * Acts as a target filter that accepts every unit and cuts a horizontal screen segment short at
 * the first inactive turret found along it, scanning one map-grid column at a time.
 */
package game.stage.actor;

import app.engine.Cell;
import app.task.Vec2;
import game.combat.TargetFilter;
import game.combat.Unit;
import game.main.GameScene;
import game.stage.Turret;

public final class CollisionFilter implements TargetFilter {

    /**
     * Shared by all instances and overwritten on every scan step.
     */
    private static final Vec2 tempPoint = new Vec2();

    // TargetFilter 接口

    @Override
    public boolean accepts(Unit ally) {
        return true;
    }

    // 遇到未激活的炮台时截断区间：标志 2 截断终点，标志 1 截断起点
    @Override
    public int[] clipSegment(int[] range, int lineY, int hitFlags) {
        // Walks from range[0] toward an exclusive range[1]. The array is changed in place and is
        // also returned.
        for (int i = range[0]; i < range[1]; i += GameScene.getInstance().getMapGrid().getSpacingX()) {
            CollisionFilter.tempPoint.setX(i);
            CollisionFilter.tempPoint.setY(lineY);
            final Cell cell = GameScene.getInstance().getMapGrid().getCellAtScreen(CollisionFilter.tempPoint);
            if (cell != null && cell instanceof Turret) {
                final Turret turret = (Turret) cell;
                if (!turret.isActive()) {
                    if ((hitFlags & 2) > 0) {
                        // Moves the bound to the middle of the turret's cell: with spacing 36 and
                        // a turret at x 108, the clipped end is 108 + 18 = 126. Flag 2 wins when
                        // both bits are set.
                        range[1] = turret.getScreenPosition().getX()
                            + GameScene.getInstance().getMapGrid().getSpacingX() / 2;
                    } else if ((hitFlags & 1) > 0) {
                        range[0] = turret.getScreenPosition().getX()
                            + GameScene.getInstance().getMapGrid().getSpacingX() / 2;
                    }
                    // Stops at the first inactive turret even when neither flag bit is set, which
                    // leaves the range unchanged.
                    break;
                }
            }
        }
        return range;
    }

}
