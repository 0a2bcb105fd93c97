/*
 * UnitManager creates this stage for type 2. It pairs a TargetFinder with an AttackTurnPhase,
 * which finishes once a target is found. Its sound plays from onHit while the phase has not acted,
 * and from onLate once it has. Each tick the finder's range is set to 0..40. While unlock 12 is
 * set, each tick also installs a fresh RepeatingTurn as the placement routine.
 */
package game.battle;

import game.combat.DamageHandler;
import game.combat.TargetFinder;
import game.combat.Unit;
import game.stage.AudioManager2;
import game.stage.GameData;

public final class SummonStage extends BattleStage implements DamageHandler {

    private TargetFinder view;
    private AttackTurnPhase turn;

    public SummonStage() {
        this.view = new TargetFinder(this);
        this.turn = new AttackTurnPhase();
        this.turn.setBattle(this.view);
        this.setStateMachine(this.turn);
        this.getEffects().setHandler(this);
    }

    @Override
    public final void onHit(Unit attacker, int damage) {
        this.getEffects().getBody().add(-damage);
        // This works with onLate: each hit plays the sound here only while acted is false.
        if (!this.turn.getActed()) {
            AudioManager2.playSound("13");
        }

    }

    @Override
    protected final void onInit() {
        this.view.clear();
        this.view = null;
    }

    @Override
    protected final void onTick() {
        super.onTick();
        // A new RepeatingTurn replaces the turn state on every tick while the unlock is set. From
        // then on, setActor, setBattleState and advance act on that instance instead of the plain
        // UnitStage.
        if (GameData.isUnlocked(12)) {
            this.setTurnState(new RepeatingTurn());
        }

        this.view.setRange(0, 40);
    }

    @Override
    protected final void onLate() {
        if (this.turn.getActed()) {
            AudioManager2.playSound("13");
        }

    }
}
