package app.engine;

import app.task.ManagedTask;
import app.task.TaskCallback;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.Bullet;
import game.combat.Mover;
import game.combat.UnitState;

/**
 * Abstract base for full-screen UI views. Implements TaskCallback and game.combat.Unit
 * to participate in the task scheduler and rendering pipeline.
 *
 * @see StateMachine
 * @see ScreenManager
 * @see Routine
 */
public abstract class Screen implements TaskCallback, game.combat.Unit {

    private ManagedTask animator = new ManagedTask(this);

    private UnitState input = new UnitState();

    private Mover timer = new Mover(this);

    private Bullet effects = new Bullet(this);

    private ScreenManager manager;

    private StateMachine stateMachine;

    private Routine routine;

    private boolean paused;

    /** @return The StateMachine managing this screen's transitions */
    protected final StateMachine getStateMachine() {
        return stateMachine;
    }

    /**
     * Assigns the state machine for this screen's transition logic.
     * @param sc The StateMachine instance
     */
    public final void setStateMachine(StateMachine sc) {
        stateMachine = sc;
        // The link back lets the state machine reach this screen's timer, effects and routine.
        stateMachine.setScreen(this);
    }

    /** @return The routine used by this screen's state machine */
    protected final Routine getRoutine() {
        return routine;
    }

    /**
     * Assigns the routine used by this screen's state machine.
     * @param rt The Routine instance
     */
    public final void setRoutine(Routine rt) {
        routine = rt;
        // The link back lets moveToTarget reach this screen's state, timer and effects.
        routine.setScreen(this);
    }

    /**
     * Registers this screen with a manager.
     * @param ms The ScreenManager that owns this screen
     */
    protected final void setManager(ScreenManager ms) {
        manager = ms;
        // openScreen calls this. addScreen skips duplicates, so calling it twice with the same
        // manager lists the screen once.
        manager.addScreen(this);
    }

    /** @return The timer responsible for moving this screen */
    public final Mover getTimer() {
        return timer;
    }

    /** @return The effects of this screen */
    public final Bullet getEffects() {
        return effects;
    }

    /** @return true if this screen is currently paused */
    public final boolean isFinished() {
        return paused;
    }

    /**
     * Sets the paused flag and activates or pauses the animator to match.
     * @param value true to pause, false to resume
     */
    public final void setPaused(boolean value) {
        paused = value;
        animator.setActive(value);
        animator.setPaused(!value);
    }

    /**
     * Suspends this screen, begins the state machine and moves to the routine's target.
     */
    public final void suspend() {
        // begin sets state 1, which the next update reads. moveToTarget then positions the screen
        // and sets the timer target. The state machine and the routine must both be set first.
        setPaused(true);
        stateMachine.begin();
        routine.moveToTarget();
    }

    /**
     * Renders the screen's path at its position offset by x and y, then calls onDraw().
     * @param g The Graphics
     */
    @Override
    public final void render(Graphics g, int x, int y) {
        input.getPath().renderAt(g, input.getPosition().getX() + x, input.getPosition().getY() + y);
        // Only x reaches onDraw. y is applied to the path alone.
        onDraw(g, x);
    }

    /**  Fully removes this screen, clearing all references. */
    @Override
    public final void dispose() {
        // onInit runs while every component is still present. The manager must be set, or
        // removeScreen throws.
        onInit();
        manager.removeScreen(this);
        animator = null;
        input.reset();
        input = null;
        timer.clearOwner();
        timer = null;
        effects.kill();
        effects = null;
    }

    /**
     * Draws the screen's own content after its path.
     *
     * @param g - renderer used to draw the screen.
     * @param position - the x offset passed to render().
     */
    protected abstract void onDraw(Graphics g, int position);

    /**
     * Called first when the screen is disposed.
     */
    protected abstract void onInit();

    /**
     * Called when the screen is paused.
     */
    protected abstract void onTick();

    /**
     * Called on resume after the state machine has been updated.
     */
    protected abstract void onLate();

    @Override
    public final UnitState getState() {
        return input;
    }

    @Override
    public final void pause() {
        onTick();
    }

    /**
     * Advances the path, updates the state machine, calls onLate()
     * and sets the animator priority from the layer and Y position.
     */
    @Override
    public final void resume() {
        input.getPath().advance();
        stateMachine.update();
        onLate();
        // Example: layer 3, Y 120 gives 30000 + 2000 + 120 = 32120. Actors use 1000 and screens
        // use 2000, and these bands stay apart only while Y is below 1000.
        animator.setPriority(
            input.getLayer() * 10000
            + 2000
            + input.getPosition().getY());
    }
}
