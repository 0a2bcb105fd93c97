/*
 * Runs the battle flow with an ActorView and reacts to hits: damage is always subtracted, a
 * TimedActor source kills the animator, and other sources may play a sound, queue a skill, queue a
 * counter or mark it pending, or reset the cooldown while flag 18 is unlocked.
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

public final class ScoutActor extends BaseActor implements DamageHandler,
		PointListener {
	private ActorListener cellListener = new ActorListener(this);

	public ScoutActor() {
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
		// Damage comes off before the source type is checked, including for a TimedActor.
		getEffectsRef().getBody().add(-damage);
		if (source instanceof TimedActor) {
			getAnimator().kill();
		} else {
			if ((source instanceof FleeState) || (source instanceof AttackState)) {
				AudioManager2.playSound(nextRandomId());
			}

			if (source instanceof TrackingActor) {
				getBattleFlow().queueSkill(0);
			}

			if (source instanceof HitState) {
				// The guard state marks the hit pending instead of queuing a counter with argument
				// 2.
				if (getBattleFlow().isGuardState()) {
					getBattleFlow().markPending();
				} else {
					getBattleFlow().queueCounter(2);
				}
			}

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
		// Charge is consumed each update only while flag 18 is unlocked, matching the cooldown
		// reset in onHit and the slowdown in onBulletFired.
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
