/*
 * Runs the battle flow with an ActorView and handles hits: damage first, an animator kill for a
 * TimedActor source, and otherwise a sound, a queued skill, a counter or pending mark, and a
 * cooldown reset.
 */
package game.battle2;

import app.task.Vec2;
import com.calvotor.mobile.framework.c.Graphics;
import game.stage.AudioManager2;
import game.stage.GameData;
import game.stage.actor.TimedActor;
import game.stage.actor.TrackingActor;
import game.stage2.AttackState;
import game.stage2.FleeState;
import game.stage2.HitState;
import game.stage2.ShieldState;
import game.combat.DamageHandler;
import game.combat.PointListener;
import game.combat.Unit;

public final class SniperActor extends BaseActor implements DamageHandler,
		PointListener {
	/**
	 * Applies the turret slowdown before this actor's own 3/4 charge factor.
	 */
	private ActorListener cellListener = new ActorListener(this);

	public SniperActor() {
		setScene(getBattleFlow());
		getScene().setView(new ActorView());
		getTimerRef().setListener(this);
		getEffectsRef().setHandler(this);
	}

	@Override
	public final void onBulletFired(Vec2 speed) {
		cellListener.onBulletFired(speed);
		if (GameData.isUnlocked(18)) {
			if (isCharged()) {
				speed.setX(speed.getX() * 3 / 4);
			}
		}
	}

	@Override
	public final void onHit(Unit source, int damage) {
		getEffectsRef().getBody().add(-damage);
		// A TimedActor source ends the actor after the damage; none of the other reactions run for
		// it.
		if (source instanceof TimedActor) {
			getAnimator().kill();
		} else {
			if ((source instanceof FleeState) || (source instanceof AttackState)) {
				AudioManager2.playSound(nextRandomId());
			}

			if (source instanceof TrackingActor) {
				// Skill 0 is queued on the battle flow for every TrackingActor hit.
				getBattleFlow().queueSkill(0);
			}

			if (source instanceof HitState) {
				// The guard state only marks the hit pending; otherwise a counter with argument 2
				// is queued.
				if (getBattleFlow().isGuardState()) {
					getBattleFlow().markPending();
				} else {
					getBattleFlow().queueCounter(2);
				}
			}

			// Freezing, and consumeCharge in onUpdate, happen only while flag 18 is enabled.
			if (GameData.isUnlocked(18)) {
				if ((source instanceof ShieldState)
						|| (source instanceof AttackState)
						|| (source instanceof FleeState)) {
					resetCooldown();
				}
			}
		}
	}

	@Override
	protected final void onUpdate() {
		if (GameData.isUnlocked(18)) {
			consumeCharge();
		}
	}

	@Override
	protected final void onPreDraw(Graphics graphics, int x, int y) {
	}

	@Override
	protected final void onTick() {
		super.onTick();
	}
}
