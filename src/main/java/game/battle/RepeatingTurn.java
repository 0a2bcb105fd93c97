package game.battle;

final class RepeatingTurn extends UnitStage {

    @Override
    protected final void onBegin() {
        super.onBegin();
        // once the cooldown is low, burn through it in one go
        if (this.getUnit().getCooldown() <= 10) {
            // Eleven decreases in total when the cooldown is at most 10.
            for (int i = 0; i < 10; ++i) {
                super.onBegin();
            }
        }

    }
}
