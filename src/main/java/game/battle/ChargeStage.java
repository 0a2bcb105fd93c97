/*
 * UnitManager creates this stage for type 0. A Tower driven by PlacementPhase does its attacking.
 * Each hit lowers the body counter of its effects and plays its own sound. Each tick it sets the
 * tower's range to 0..40, its damage to 15 and its area max to 15.
 */
package game.battle;

import game.combat.DamageHandler;
import game.combat.Tower;
import game.combat.Unit;
import game.stage.AudioManager2;

public final class ChargeStage extends BattleStage implements DamageHandler {

    private Tower view;
    /**
     * Static, so every ChargeStage shares these values.
     */
    private static int startValue = 15;
    private static int maxValue = 15;


    public ChargeStage() {
        this.view = new Tower(this);
        PlacementPhase phase = new PlacementPhase();
        phase.setView(this.view);
        this.setStateMachine(phase);
        this.getEffects().setHandler(this);
    }

    @Override
    public final void onHit(Unit attacker, int damage) {
        // Adding the negative damage lowers the body counter, whose max is 80 for type 0 before
        // any bonuses.
        this.getEffects().getBody().add(-damage);
        AudioManager2.playSound("19");
    }

    @Override
    protected final void onLate() {
    }

    @Override
    protected final void onTick() {
        // The superclass tick refreshes the draw bounds before the tower settings are reapplied.
        super.onTick();
        this.view.getTargeter().setRange(0, 40);
        this.view.setDamage(startValue);
        this.view.getArea().setMax(maxValue);
    }

    @Override
    protected final void onInit() {
        this.view.dispose();
        this.view = null;
    }
}
