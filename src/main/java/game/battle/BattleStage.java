/*
 * Abstract screen shared by the five deployable unit types that UnitManager creates. It owns two
 * routines and switches between them. update runs the ControllerStage driven by a TurnControl, and
 * advance runs the UnitStage that places a deployed unit; both then suspend the screen. When a
 * bullet is fired from a turret cell, it scales or cancels the movement. Each tick it reads draw
 * bounds for its type, and onDraw uses them to draw its effects.
 */
package game.battle;

import app.engine.Cell;
import app.engine.Screen;
import app.engine.Unit;
import app.task.IntPair;
import app.task.Vec2;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Bullet;
import game.combat.PointListener;
import game.main.GameScene;
import game.stage.Turret;

public abstract class BattleStage extends Screen implements TurnListener, PointListener {

    private UnitStage turnState;
    private ControllerStage playerTurn;
    private Vec2 position;
    private IntPair size;

    public BattleStage() {
        this.turnState = new UnitStage();
        this.playerTurn = new ControllerStage();
        this.position = new Vec2();
        this.size = new IntPair();
        this.getTimer().setListener(this);
        // This is only a default: each concrete stage replaces it in its own constructor with a
        // PlacementPhase or an AttackTurnPhase.
        this.setStateMachine(new ActionPhase());
    }

    @Override
    public final void update() {
        this.setRoutine(this.playerTurn);
        this.suspend();
    }

    public final void setBattleState(Cell cell) {
        this.turnState.setBattleState(cell);
    }

    public final void setActor(Unit unit) {
        this.turnState.setActor(unit);
    }

    @Override
    public final void onBulletFired(Vec2 move) {
        Cell cell = GameScene.getInstance().getMapGrid().getCellAtScreen(this.getState().getPosition());
        if (cell != null && cell instanceof Turret) {
            // an active turret halves the movement; a blocking one turns back a worker walking out
            if (((Turret) cell).isActive()) {
                // Integer halving: a move X of 30 becomes 15, and 7 becomes 3.
                move.setX(move.getX() * 50 / 100);
            } else if (this.getTimer().getTarget().getX() > 0) {
                // The interrupt reaches ActionPhase.onStateChanged, which selects phase 1 and the
                // column 2 delta, and the move is cancelled in the same call.
                this.getStateMachine().interrupt();
                move.setX(0);
            }
        }
    }

    @Override
    protected final void onDraw(Graphics graphics, int offset) {
        Bullet effects = this.getEffects();
        // Only x receives the scroll offset; the tile-bound offset stored in position is added to
        // the screen position on both axes.
        int x = this.position.getX() + this.getState().getPosition().getX() + offset;
        int y = this.position.getY() + this.getState().getPosition().getY();
        effects.draw(graphics, x, y, this.size.getFirst(), this.size.getSecond());
    }

    public final void setTurnState(UnitStage turnState) {
        this.turnState = turnState;
    }

    @Override
    public final void start(TurnControl controller) {
        this.playerTurn.setScreen(controller);
        controller.activate();
    }

    @Override
    protected void onTick() {
        // The bounds are looked up with 5 and this screen's type, and entries 0 to 3 are read as x
        // offset, y offset, width and height. They are refreshed on every tick, so onDraw always
        // uses the current frame's values.
        short[] values = this.getState().getPath().getMap().getBounds(5, this.getState().getY(), 0, 0, 0, 0, 0);
        this.position.setX(values[0]);
        this.position.setY(values[1]);
        this.size.setFirst(values[2]);
        this.size.setSecond(values[3]);
    }

    /**
     * UnitManager.tryDeploy calls this after setActor and setBattleState, which UnitStage needs
     * before it can run.
     */
    public final void advance() {
        this.setRoutine(this.turnState);
        this.suspend();
    }
}
