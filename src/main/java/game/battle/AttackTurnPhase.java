/*
 * Ends the inherited state machine on the first update after beginning in which the target finder
 * returns a target. It records in a flag whether that happened on the most recent update;
 * ShieldStage and SummonStage read that flag to decide when to play their sound.
 */
package game.battle;

import game.combat.TargetFinder;

public final class AttackTurnPhase extends ActionPhase {

    private TargetFinder battle;
    private boolean acted;

    /**
     * Must be called before update, which dereferences the finder without a check.
     */
    public final void setBattle(TargetFinder battle) {
        this.battle = battle;
    }

    @Override
    public final void update() {
        super.update();
        // Cleared on every update, so getActed reports only the latest call, not any earlier
        // success.
        this.acted = false;
        if (this.isBeginning()) {
            this.battle.findTarget();
            if (this.battle.getTarget() != null) {
                this.acted = true;
                this.finish();
            }
        }
    }

    public final boolean getActed() {
        return this.acted;
    }
}
