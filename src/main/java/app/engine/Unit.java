package app.engine;

import app.task.BoundedCounter;
import app.task.ManagedTask;
import app.task.TaskCallback;
import com.calvotor.mobile.framework.c.Graphics;

/**
 * Abstract base for units with attack, move range, defense
 * and a bounded status counter.
 */
public  abstract class Unit implements TaskCallback {

    private ManagedTask animator = new ManagedTask(this);

    /**
     * The maximum backs getStatusCount and the value backs getStatusSize. hasStatus is true only
     * when the counter is full.
     */
    private BoundedCounter statuses = new BoundedCounter();

    private int attack;
    
    private int moveRange;
    
    private int defense;


    /**
     * @return The animator task of this unit.
     */
    public final ManagedTask getAnimator() { return animator; }

    /** 
     * Return Unit's attack.
     */
    public final int getAttack() { return attack; }
    public final void setAttack(int a) { attack = a; }


    /** 
     * Return Unit's move range.
     */
    public final int getMoveRange() { return moveRange; }
    protected final void setMoveRange(int mr) { moveRange = mr; }

    /** 
     * Return Unit's defense.
     */
    public final int getDefense() { return defense; }
    /**
     * Actor.setUnit copies defense into its cooldown. A change here affects only actors given this
     * unit afterwards.
     */
    protected final void setDefense(int d) { defense = d; }


    /**
     * @return The maximum of the status counter.
     */
    public final int getStatusCount() { return statuses.getMax(); }

    /**
     * @return The current value of the status counter.
     */
    public final int getStatusSize() { return statuses.getValue(); }

    /**
     * Sets the maximum of the status counter and fills it.
     * @param value The new maximum.
     */
    protected final void applyStatus(int value) {
        // setMax comes first so that fill uses the new maximum.
        statuses.setMax(value);
        statuses.fill();
    }

    /**
     * Sets the status counter's value to zero.
     */
    public final void clearStatuses() { statuses.setValue(0); }

    /** @return An Actor for this unit */
    public abstract Actor createActor();


    /**
     * @return true if the status counter is full, else false.
     */
    public final boolean hasStatus() { return statuses.isFull(); }

    /** Called when the unit is paused. */
    protected abstract void onStart();

    /** Called when the unit is resumed. */
    protected abstract void onTurn();

    @Override
    public final void pause() {
        onStart();
    }

    /**
     * Draws the unit at the given offset.
     */
    protected abstract void onDraw(Graphics g, int x, int y);

    @Override
    public final void resume() {
        onTurn();
    }

    @Override
    public final void render(Graphics g, int x, int y) {
        onDraw(g, x, y);
    }

    protected abstract void onRemove();

    /** Increases the status counter by one unless it is full. */
    public final void countTurn() {
        // At the maximum this does nothing, so repeated turns stop once the counter is full.
        if (!statuses.isFull()) {
            statuses.add(1);
        }
    }

    @Override
    public final void dispose() {
        onRemove();
        // onRemove runs while statuses and animator are still set. Afterwards getAnimator returns
        // null and the status methods throw.
        statuses = null;
        animator = null;   
    }
}
