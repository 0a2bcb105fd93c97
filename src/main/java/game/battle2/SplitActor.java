/*
 * Runs a PhaseScene directly on the battle flow with an ActorView, and registers itself as the
 * sound's listener as well as the timer's and effects' handler. Below half health, while its phase
 * counter has room, hits trigger the PhaseScene dash; otherwise hit handling matches
 * ShooterActor's, with bullet sound 26. selectPhase only records the phase index and sets no
 * movement target.
 */
package game.battle2;

import app.engine.Actor;
import app.task.BoundedCounter;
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
import game.combat.Bullet;
import game.combat.BulletListener;
import game.combat.DamageHandler;
import game.combat.PointListener;
import game.combat.Unit;

public final class SplitActor extends BaseActor implements DamageHandler,
		BulletListener, PointListener {
	private ActorListener cellListener = new ActorListener(this);

	private BoundedCounter phase = new BoundedCounter();
	private int[] phaseIds;
	private PhaseScene phaseScene;

	public SplitActor() {
		// Phase ids 0, 2 and 3 map to indices 0, 1 and 2.
		int[] ids = new int[3];
		ids[1] = 2;
		ids[2] = 3;
		phaseIds = ids;
		phaseScene = new PhaseScene(getBattleFlow());
		phase.setMax(2);
		setScene(phaseScene);
		getScene().setView(new ActorView());
		getTimerRef().setListener(this);
		getEffectsRef().setHandler(this);
		// Among these actors only this one registers with getSound(); MageActor and ShooterActor
		// implement BulletListener without doing so.
		getSound().setListener(this);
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
	public final void onBulletFired(Bullet bullet) {
		if (((bullet.getOwner() instanceof Actor))
				&& (bullet.getState()
						.getX() < 0)) {
			AudioManager2.playSound("26");
		}
	}

	@Override
	public final void onUnitHit(Unit unit) {
	}

	@Override
	public final void onHit(Unit source, int damage) {
		// A TimedActor source does no damage here, but the checks below still run for it.
		if (!(source instanceof TimedActor)) {
			getEffectsRef().getBody().add(-damage);
			if (getEffectsRef().getBody().getValue() <= 0) {
				AudioManager2.playSound("21");
			}
		}

		// below half health the phase scene takes over
		if ((this.phase.getRemaining() > 0)
				&& (getEffectsRef().getBody().getValue() < getEffectsRef().getBody().getMax() / 2)) {
			this.phaseScene.trigger();
		}

		if ((source instanceof FleeState) || (source instanceof AttackState)) {
			AudioManager2.playSound(nextRandomId());
		}

		if (source instanceof TrackingActor) {
			getBattleFlow().queueSkill(0);
		}

		if (source instanceof HitState) {
			if (getBattleFlow().isGuardState()) {
				getBattleFlow().markPending();
			} else {
				getBattleFlow().queueCounter(2);
			}
		}

		if (GameData.isUnlocked(18)) {
			if ((source instanceof ShieldState) || (source instanceof AttackState)
					|| (source instanceof FleeState)) {
				resetCooldown();
			}
		}
	}

	@Override
	protected final void onUpdate() {
		if (GameData.isUnlocked(18)) {
			consumeCharge();
		}
		// Priority follows Y within the layer: layer 2 and Y 60 give 22061.
		getAnimator().setPriority(
				getState().getLayer() * 10000 + 2000
						+ getState().getPosition().getY() + 1);
	}

	public final void selectPhase(int id) {
		// An id absent from phaseIds leaves the phase unchanged; id 3 sets index 2.
		for (int i = 0; i < this.phaseIds.length; i++) {
			if (this.phaseIds[i] == id) {
				this.phase.setValue(i);
				break;
			}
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
