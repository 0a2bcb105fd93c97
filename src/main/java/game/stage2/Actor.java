package game.stage2;

import app.task.ManagedTask;
import app.task.TaskCallback;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Tower;
import game.combat.Unit;
import game.combat.UnitState;
import game.main.GameScene;
import app.sprite.TileLayer;

/**
 * A projectile actor whose position and rendering are driven by an animated path.
 *
 * <p>Actor owns a {@link TileLayer} path whose tile index is the projectile's kind. Subclasses
 * use the path's phase as their own state. On each {@link #resume()} call the path advances one
 * step, the subclass's {@link #update()} method runs, and actors outside the horizontal bounds
 * are removed.
 *
 * @see Tower
 * @see UnitState
 */
public abstract class Actor implements TaskCallback, Unit {
    private boolean finished;
    private Tower host;
    private ManagedTask timer;
    private Tower view;
    private UnitState data;

    /**
     * Factory: allocates a subclass matching {@code kind}, binds it to {@code host},
     * and initializes its state/path.
     *
     * @param kind case selector 0..7 mapped to subclass
     * @param worldX X where the actor should spawn
     * @param worldY Y where the actor should spawn
     * @param host owning tower (source of actor config)
     * @return the new actor, or {@code null} if {@code host} is null or {@code kind} is out of range
     */
    public static Actor create(int kind, int worldX, int worldY, Tower host) {
        // kind picks the subclass here and is also stored as the state's Y, which pause() uses as
        // the path's tile index, so each kind draws its own row of sprite set 3.
        Actor result;
        if (host == null)
            result = null;
        else {
            switch (kind) {
                case 0:
                    result = new FleeState();
                    break;

                case 1:
                    result = new AttackState();
                    break;

                case 2:
                    result = new ChaseState();
                    break;

                case 3:
                    result = new ShieldState();
                    break;

                case 4:
                    result = new ShootState();
                    break;

                case 5:
                    result = new HitState();
                    break;

                case 6:
                    result = new TrackState();
                    break;

                case 7:
                    result = new BombState();
                    break;

                default:
                    result = null;
                    break;
            }

            // An out-of-range kind leaves result null, and nothing below runs for it.
            if (result != null) {
                result.host = host;
                result.view.setDamage(host.getDamage());
                // pause() reads this Y as the tile index, so it must be set before pause() is
                // called.
                result.data.setY(kind);
                result.data.setX(host.getState().getX());
                result.data.setLayer(host.getState().getLayer());
                result.data.setAngle(host.getState().getAngle());
                result.data.getPosition().setX(worldX);
                result.data.getPosition().setY(worldY);
                // pause() builds the path and calls onEnter(), which reads the angle, layer and
                // position. Those must all be copied from the host above, or onEnter() would see
                // defaults.
                result.pause();
            } else {
                result = null;
            }
        }

        return result;
    }

    @Override
    public final void render(Graphics g, int offsetX, int offsetY) {
        draw(g, offsetX, offsetY);
    }

    /** Release subclass-specific resources. Called before the actor is removed. */
    public abstract void release();

    /**
     * Called once when the actor enters the scene. Subclasses configure targeting,
     * speeds, and phase transitions here. Base must have allocated {@link #getState()} and
     * {@link #getView()} before this is called.
     */
    public abstract void onEnter();

    /**
     * Draws the actor with the scene's screen offset.
     *
     * @param g graphics context
     * @param offsetX horizontal offset applied to the actor's position
     * @param offsetY vertical offset applied to the actor's position
     */
    public abstract void draw(Graphics g, int offsetX, int offsetY);

    /** Advance the actor's state machine. Called from {@link #resume()}. */
    public abstract void update();

    /**
     * Returns whether this instance was disposed.
     * @return whether this actor is finished and should be removed
     */
    public final boolean isFinished() {
        return finished;
    }

    @Override
    public final UnitState getState() {
        return data;
    }

    @Override
    public final void pause() {
        // Each pause() call replaces the path with a fresh one at phase 0, so any earlier phase
        // and frame are dropped.
        data.setPath(new TileLayer(GameScene.getInstance().getSpriteSet(3)));
        data.getPath().setTileIndex(data.getY());
        data.getPath().setPhase(0);
        // Priority is layer * 10000 + 3000. For example, layer 2 gives 23000, so priority changes
        // in steps of 10000 per layer.
        timer.setPriority(data.getLayer() * 10000 + 3000);
        onEnter();
    }

    public final Tower getHost() {
        return host;
    }

    @Override
    public final void resume() {
        // The path advances before update(), so phase and isFinished checks in update() see this
        // tick's frame.
        data.getPath().advance();
        update();
        // Actors with X below 0 or beyond the grid width plus half a cell are killed. For example,
        // width 480 and cell size 40 give a limit of 500.
        if (data.getPosition().getX()
                < 0
                || data.getPosition().getX()
                > GameScene.getInstance().getMapGrid().getPixelWidth() + GameScene.getInstance().getMapGrid().getSpacingX() / 2) {
            timer.kill();
        }
        // The priority is recomputed every tick because a subclass can change its layer during
        // update(). It still runs after a kill.
        timer.setPriority(data.getLayer() * 10000 + 3000);
    }

    public final Tower getView() {
        return view;
    }

    public final ManagedTask getTimer() {
        return timer;
    }

    /** Allocates timer/state/view; the host is bound by {@link #create}. */
    public Actor() {
        host = null;
        // The timer and view both take this actor, so their callbacks reach it; host stays null
        // until create() binds it.
        timer = new ManagedTask(this);
        view = new Tower(this);
        data = new UnitState();
    }

    /** Disposes the actor and all subsystem resources. */
    @Override
    public final void dispose() {
        // finished is set first, so isFinished() is already true while release() runs.
        finished = true;
        // release() runs before state and view are cleared, so subclasses can still use them.
        // After dispose(), getState() and getView() return null.
        release();
        data.reset();
        data = null;
        view.dispose();
        view = null;
        host = null;
    }
}
