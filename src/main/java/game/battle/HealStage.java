/*
 * UnitManager creates this stage for type 3. A Tower driven by PlacementPhase does its attacking.
 * Each hit lowers the body counter of its effects and plays its own sound. Each tick it sets the
 * tower's range to 0..40, its area max to 15 and its damage to 20, or 35 when unlock 13 is set.
 */
package game.battle;

import game.combat.DamageHandler;
import game.combat.Tower;
import game.combat.Unit;
import game.stage.AudioManager2;
import game.stage.GameData;

public final class HealStage extends BattleStage implements DamageHandler {

    private Tower view;
    /**
     * Static, so every HealStage shares these values.
     */
    private static int startValue = 20;
    private static int maxValue = 15;

    public HealStage() {
        this.view = new Tower(this);
        PlacementPhase phase = new PlacementPhase();
        phase.setView(this.view);
        this.setStateMachine(phase);
        this.getEffects().setHandler(this);
    }

    @Override
    public final void onHit(Unit attacker, int damage) {
        // Adding the negative damage lowers the body counter, whose max is 120 for type 3 before
        // any bonuses.
        this.getEffects().getBody().add(-damage);
        AudioManager2.playSound("22");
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
        super.onTick();
        this.view.getTargeter().setRange(0, 40);
        // The damage is recomputed on every tick, so a newly set unlock takes effect on the next
        // tick: 20 + 15 = 35.
        this.view.setDamage(startValue + (GameData.isUnlocked(13) ? 15 : 0));
        this.view.getArea().setMax(maxValue);
    }
}
