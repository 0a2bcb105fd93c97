/*
 * UnitManager creates this stage for type 1. It pairs a TargetFinder with an AttackTurnPhase,
 * which finishes as soon as a target is found. Hits lower the body counter of its effects. Its
 * sound plays from onHit when the phase did not act on its latest update, and from onLate when it
 * did. Each tick the finder's range is set to 0..40.
 */
package game.battle;

import game.combat.DamageHandler;
import game.combat.TargetFinder;
import game.combat.Unit;
import game.stage.AudioManager2;

public final class ShieldStage extends BattleStage implements DamageHandler {

    private TargetFinder view;
    /**
     * Kept as a field so the acted flag can be read from onHit and onLate.
     */
    private AttackTurnPhase turn;

    public ShieldStage() {
        this.view = new TargetFinder(this);
        this.turn = new AttackTurnPhase();
        this.turn.setBattle(this.view);
        this.setStateMachine(this.turn);
        this.getEffects().setHandler(this);
    }

    @Override
    public final void onHit(Unit attacker, int damage) {
        this.getEffects().getBody().add(-damage);
        // This works with onLate: while acted is false the sound plays here on each hit, and while
        // it is true onLate plays it instead.
        if (!this.turn.getActed()) {
            AudioManager2.playSound("15");
        }

    }

    @Override
    protected final void onInit() {
        this.view.clear();
        this.view = null;
    }

    @Override
    protected final void onTick() {
        // The superclass tick refreshes the draw bounds before the range is reapplied.
        super.onTick();
        this.view.setRange(0, 40);
    }

    @Override
    protected final void onLate() {
        if (this.turn.getActed()) {
            AudioManager2.playSound("15");
        }

    }
}
