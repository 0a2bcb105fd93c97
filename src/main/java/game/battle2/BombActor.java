/*
 * Runs the battle flow with a SpawnView of shot type 6 and reacts to hits: damage is subtracted
 * first, a TimedActor source kills the animator, and other sources may play a sound, queue a
 * skill, flag a hit effect or reset the cooldown. The flagged effect is advanced in onUpdate and
 * drawn once in onPostDraw, which clears the flag.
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
import app.sprite.TileLayer;

public final class BombActor extends BaseActor implements DamageHandler,
		PointListener {
	/**
	 * Shared turret slowdown, applied before this actor's own charge factor in onBulletFired.
	 */
	private ActorListener cellListener = new ActorListener(this);

	private TileLayer hitEffect;
	/**
	 * Set by onHit, cleared after one draw in onPostDraw.
	 */
	private boolean showHit;

	public BombActor() {
		setScene(getBattleFlow());
		getScene().setView(new SpawnView(6));
		getTimerRef().setListener(this);
		getEffectsRef().setHandler(this);
	}

	@Override
	public final void onBulletFired(Vec2 speed) {
		cellListener.onBulletFired(speed);
		if (GameData.isUnlocked(18)) {
			if (isCharged()) {
				// Applied after the turret factor: X 100 on an inactive turret becomes 70, then
				// 70*3/4 = 52.
				speed.setX(speed.getX() * 3 / 4);
			}
		}
	}

	@Override
	public final void onHit(Unit source, int damage) {
		getEffectsRef().getBody().add(-damage);
		if (source instanceof TimedActor) {
			// Damage was already taken above, so the animator is killed regardless of remaining
			// health.
			getAnimator().kill();
		} else {
			if ((source instanceof FleeState) || (source instanceof AttackState)) {
				AudioManager2.playSound(nextRandomId());
			}

			// The hit effect is flagged only while the battle flow is in neither its hit state nor
			// its skill state.
			if ((source instanceof HitState) && !getBattleFlow().isHitState()
					&& (!getBattleFlow().isSkillState())) {
				showHit = true;
			}

			if (source instanceof TrackingActor) {
				getBattleFlow().queueSkill(0);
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
		if (showHit) {
			// hitEffect exists only after onTick(), so showHit must not be set earlier.
			hitEffect.advance();
		}

		if (GameData.isUnlocked(18)) {
			consumeCharge();
		}
	}

	@Override
	protected final void onPostDraw(Graphics graphics, int x, int y) {
		if (showHit) {
			TileLayer effect = hitEffect;
			Graphics canvas = graphics;
			int drawX = getState().getPosition().getX() + x;
			Vec2 position = getState().getPosition();
			int drawY = y;
			drawY += position.getY();
			effect.renderAt(canvas, drawX, drawY);
			showHit = false;
		}
		// The effect is drawn over the actor, before the health bar.
		super.onPostDraw(graphics, x, y);
	}

	@Override
	protected final void onPreDraw(Graphics graphics, int x, int y) {
	}

	@Override
	protected final void onTick() {
		super.onTick();
		// A new layer is built on every tick, so the effect starts again from tile 12, phase 4,
		// looping.
		hitEffect = new TileLayer(getState().getPath().getMap());
		hitEffect.setTileIndex(12);
		hitEffect.setPhase(4);
		hitEffect.setLoop(true);
	}
}
