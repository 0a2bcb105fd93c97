/*
 * Stacks a PhaseScene on a RangeScene on the battle flow, with an ActorView. selectPhase maps an
 * id to one of three phases that set the RangeScene's row direction and the movement target. Once
 * health drops below half while the phase counter has room, onHit triggers the PhaseScene's dash;
 * hit handling otherwise matches MageActor's, with bullet sound 24.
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
import game.main.GameScene;

public final class ShooterActor extends BaseActor implements DamageHandler,
		BulletListener, PointListener {
	private ActorListener cellListener = new ActorListener(this);

	private BoundedCounter phase = new BoundedCounter();
	private int[] phaseIds;
	private RangeScene rangeScene;
	private PhaseScene phaseScene;

	public ShooterActor() {
		// Phase ids are 0, 2 and 4 at indices 0, 1 and 2; selectPhase stores the index, not the
		// id.
		int[] ids = new int[3];
		ids[1] = 2;
		ids[2] = 4;
		phaseIds = ids;
		rangeScene = new RangeScene(getBattleFlow());
		// Each wrapper updates its inner scene first, so every update runs the battle flow, then
		// range logic, then phase logic.
		phaseScene = new PhaseScene(rangeScene);
		phase.setMax(2);
		setScene(phaseScene);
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
	public final void onBulletFired(Bullet bullet) {
		if (((bullet.getOwner() instanceof Actor))
				&& (bullet.getState()
						.getX() < 0)) {
			AudioManager2.playSound("24");
		}
	}

	@Override
	public final void onUnitHit(Unit unit) {
	}

	@Override
	public final void onHit(Unit source, int damage) {
		if (!(source instanceof TimedActor)) {
			getEffectsRef().getBody().add(-damage);
			if (getEffectsRef().getBody().getValue() <= 0) {
				AudioManager2.playSound("21");
			}
		}
		// With health max 340, a value of 169 triggers and 170 does not; trigger() ignores repeats
		// while its sequence runs.
		if ((phase.getRemaining() > 0)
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
		// Same priority formula as MageActor: layer*10000 + 2000 + Y + 1.
		getAnimator().setPriority(
				getState().getLayer() * 10000 + 2000
						+ getState().getPosition().getY() + 1);
	}

	public final void selectPhase(int id) {
		int i = 0;
		while (i < this.phaseIds.length) {
			// An id not in phaseIds leaves the phase, direction and target unchanged.
			if (this.phaseIds[i] != id) {
				i++;
				continue;
			}
			this.phase.setValue(i);
			if (this.phase.getValue() == 0) {
				// Indices 0 and 1 both aim three columns left on the current row, with 0 trying
				// grid row Y+1 and 1 row Y-1 in RangeScene; with spacing X 30 and X 300 the target
				// X is 210.
				this.rangeScene.setDirection(8);
				getTimerRef()
						.getTarget()
						.setX((getState().getPosition().getX())
								- (GameScene.getInstance().getMapGrid().getSpacingX() * 3));
				getTimerRef().getTarget().setY(getState().getPosition().getY());
			}
			if (this.phase.getValue() == 1) {
				this.rangeScene.setDirection(4);
				getTimerRef()
						.getTarget()
						.setX((getState().getPosition().getX())
								- (GameScene.getInstance().getMapGrid().getSpacingX() * 3));
				getTimerRef().getTarget().setY(getState().getPosition().getY());
			} else if (this.phase.getValue() == 2) {
				// Direction 0 matches neither neighbour check in RangeScene, and the target is X 0
				// on the current row.
				this.rangeScene.setDirection(0);
				getTimerRef().getTarget().setX(0);
				getTimerRef().getTarget().setY(getState().getPosition().getY());
			}
			break;
		}
	}

	@Override
	protected final void onPreDraw(Graphics graphics, int x, int y) {
	}

	@Override
	protected final void onTick() {
		super.onTick();
		// The vertical speed (for row changes) is taken from whatever horizontal speed is set when
		// onTick runs.
		getTimerRef()
					.getDelta()
					.setY(getTimerRef().getDelta().getX());
	}
}
