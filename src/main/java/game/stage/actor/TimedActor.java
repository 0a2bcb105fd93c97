/*
 * Runs an invisible one-shot actor. In phase 0 it searches for a target near it and, on finding
 * one, fires once and moves to phase 1. In phase 1 its timer is killed once its path finishes.
 * canAct adds a phase-0 condition to the base check. It rejects PlayerActor units and never clips
 * segments.
 */
package game.stage.actor;

import app.engine.Actor;
import com.calvotor.mobile.framework.c.Graphics;
import game.combat.TargetFilter;
import game.combat.Tower;
import game.combat.Unit;
import game.stage.UnitCounter;
import game.battle2.PlayerActor;

public final class TimedActor extends Actor implements TargetFilter {

    /**
     * Used as the damage of the single shot.
     */
    private static int maxTime = 10000;

    private Tower controller;

    public TimedActor() {
        UnitCounter.addTick(8);
        UnitCounter.addTick(1);

        this.controller = new Tower(this);
        this.controller.getTargeter().setFilter(this);
    }

    // TargetFilter 接口

    @Override
    public boolean accepts(Unit ally) {
        // Every unit except PlayerActor instances may be targeted.
        return !(ally instanceof PlayerActor);
    }

    @Override
    public int[] clipSegment(int[] range, int lineY, int hitFlags) {
        // The range is returned unchanged, so nothing clips the search line.
        return range;
    }

    // app.engine.Actor 方法重写

    @Override
    public boolean canAct() {
        return super.canAct()
            && this.getState()
                .getPath()
                .getPhase() == 0;
    }

    @Override
    public void drawActor(Graphics g, int x, int y) {
    }

    @Override
    public void onIdle() {
        // The search range is -20 to +10 around the actor.
        this.controller.getTargeter().setRange(-20, +10);
        this.controller.setDamage(maxTime);
        this.getState().getPath().setLoop(true);
    }

    @Override
    public void onAct() {
        if (this.getState().getPath().getPhase() == 1) {
            if (this.getState().getPath().isFinished()) {
                this.getTimer().kill();
            }
        } else {
            this.controller.getTargeter().findTarget();
            if (this.controller.getTargeter().getTarget() != null) {
                this.controller.fireAtTarget();
                // The phase is set to 1 right after firing, so the phase-0 branch fires only this
                // once.
                this.getState().getPath().setPhase(1);
            }
        }
    }

    @Override
    public void onRelease() {
        this.controller.dispose();
        this.controller = null;
    }

}
