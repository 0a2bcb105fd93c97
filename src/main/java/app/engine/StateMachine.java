package app.engine;

/**
 * State machine driving a screen's transition lifecycle.
 * Coordinates the screen's timer and effects with a Routine.
 *
 * States: 0 idle, 1 beginning, 2 awake, 3 interrupted, 4 finished.
 *
 * @see Screen
 * @see Routine
 */
public abstract class StateMachine implements Updatable {

    protected abstract void onStateChanged();

    /**
     * onStateChanged runs only in begin, finish and interrupt. It does not run for the changes
     * update makes to 2 or 0.
     */
    protected int state = 0;

    private Screen screen;

    /** @return The Screen owning this state machine */
    protected final Screen getScreen() {
        return screen;
    }
    
    /**
     * Assigns the screen managed by this state machine.
     * @param scr The Screen instance
     */
    protected final void setScreen(Screen scr) {
        screen = scr;
    }

    @Override
    public void update() {
        // While beginning: reaching the target switches to state 2. Otherwise an unfinished
        // routine interrupts, and a finished routine keeps moving.
        if (isBeginning()) {
            if (screen.getTimer().isAtTarget()) {
                state = 2;
                screen.getRoutine().onEnd();
            } else {
                if (!screen.getRoutine().isDone()) {
                    interrupt();
                } else {
                    screen.getTimer().moveTowardTarget();
                }
            }
        }
        // This is checked after the beginning branch, so an interrupt raised above is handled in
        // the same update.
        if (isInterrupted() || isFinished()) {
            if (screen.getTimer().isAtTarget()) {
                state = 0;
                screen.setPaused(false);
            } else {
                screen.getTimer().moveTowardTarget();
            }
        } else if (screen.getEffects().getBody().getValue() <= 0) {
            finish();
        }
        // finish or interrupt above changes the state away from 2, so this branch then does not
        // run.
        if (state == 2) {
            if (screen.getRoutine().isReady()) {
                interrupt();
            } else {
                screen.getRoutine().onBegin();
            }
        }
    }

    /** Enters the beginning state. */
    public final void begin() {
        state = 1;
        onStateChanged();
    }

    /** Enters the finished state and resets the target, angle and effects. */
    public final void finish() {
        state = 4;
        // Identical to interrupt() except for the state value 4.
        screen.getTimer().getTarget().setX(0);
        screen.getState().setAngle(1);
        screen.getEffects().getBody().setValue(0);
        screen.getRoutine().onStep();
        onStateChanged();
    }

    /** Enters the interrupted state and resets the target, angle and effects. */
    public final void interrupt() {
        state = 3;
        screen.getTimer().getTarget().setX(0);
        screen.getState().setAngle(1);
        screen.getEffects().getBody().setValue(0);
        screen.getRoutine().onStep();
        onStateChanged();
    }

    /** During the beginning state */
    public final boolean isBeginning() {
        return state == 1;
    }

    /** During the interrupted state */
    public final boolean isInterrupted() {
        return state == 3;

    }

    /** During the finished state */
    public final boolean isFinished() {
        return state == 4;
    }
}
