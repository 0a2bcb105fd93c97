/*
 * UnitManager creates this stage for type 4. A Tower driven by PlacementPhase does its attacking.
 * Each hit lowers the body counter of its effects and plays a sound. Each tick it resets the
 * tower's range to 0..40, its damage to 30 and its area max to 25.
 */
package game.battle;

import game.combat.DamageHandler;
import game.combat.Tower;
import game.combat.Unit;
import game.stage.AudioManager2;

public final class BurstStage extends BattleStage implements DamageHandler {
    /**
     * Static, so every BurstStage shares these values.
     */
    private static int startValue = 30;
    private static int maxValue = 25;
    private Tower view;

    public BurstStage() {
        this.view = new Tower(this);
        PlacementPhase phase = new PlacementPhase();
        phase.setView(this.view);
        this.setStateMachine(phase);
        this.getEffects().setHandler(this);
    }

    @Override
    public final void onHit(Unit attacker, int damage) {
        // Adding the negative damage lowers the body counter, whose max UnitManager set from
        // unitStats.
        this.getEffects().getBody().add(-damage);
        AudioManager2.playSound("23");
    }

    @Override
    protected final void onLate() {
    }

    @Override
    protected final void onInit() {
        this.view.dispose();
        this.view = null;
    }

    @Override
    protected final void onTick() {
        // The superclass tick refreshes the draw bounds before the tower settings are reapplied.
        super.onTick();
        this.view.getTargeter().setRange(0, 40);
        this.view.setDamage(startValue);
        this.view.getArea().setMax(maxValue);
    }
}
