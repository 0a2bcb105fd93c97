package game.battle2;

import app.engine.Actor;
import app.task.BoundedCounter;
import app.task.Vec2;
import com.calvotor.mobile.framework.c.d_2;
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

/**
 * Boss-style actor whose PhaseScene exit sequence starts once health falls below half while phases
 * remain.
 */
public final class SplitActor extends BaseActor implements DamageHandler,
		BulletListener, PointListener {
	private ActorListener cellListener = new ActorListener(this);

	private BoundedCounter phase = new BoundedCounter();
	private int[] phaseIds;
	private PhaseScene phaseScene;

	public SplitActor() {
		// The phase ids are 0, 2 and 3, and ids[0] keeps the default 0. A phase's index in this
		// array becomes the phase counter value.
		int[] ids = new int[3];
		ids[1] = 2;
		ids[2] = 3;
		phaseIds = ids;
		phaseScene = new PhaseScene(getBaseScene());
		// With a max of 2, indexes 0 and 1 leave phases remaining and index 2 is the last.
		phase.setMax(2);
		setScene(phaseScene);
		getLauncher().setView(new ActorView());
		getMotion().addListener(this);
		getHealth().setHandler(this);
		getWeapon().setListener(this);
	}

	@Override
	public final void adjustSpeed(Vec2 speed) {
		cellListener.adjustSpeed(speed);
		if (GameData.isEnabled(18)) {
			if (isFrozen()) {
				speed.setX(speed.getX() * 3 / 4);
			}
		}
	}

	@Override
	public final void onBullet(Bullet bullet) {
		if (((bullet.getOwner() instanceof Actor))
				&& (bullet.getVelocity()
						.getX() < 0)) {
			AudioManager2.play("26");
		}
	}

	@Override
	public final void onTouch(Unit unit) {
	}

	@Override
	public final void onHit(Unit source, int damage) {
		if (!(source instanceof TimedActor)) {
			// Only sources other than TimedActor deal damage here.
			getHealth().getPoints().add(-damage);
			if (getHealth().getPoints().getValue() <= 0) {
				AudioManager2.play("21");
			}
		}

		// below half health the phase scene takes over
		if ((this.phase.remaining() > 0)
				&& (getHealth().getPoints().getValue() < getHealth().getPoints().getMax() / 2)) {
			this.phaseScene.trigger();
		}

		if ((source instanceof FleeState) || (source instanceof AttackState)) {
			AudioManager2.play(getHitSound());
		}

		if (source instanceof TrackingActor) {
			getBaseScene().setStance(0);
		}

		if (source instanceof HitState) {
			if (getBaseScene().isStaggered()) {
				getBaseScene().recover();
			} else {
				getBaseScene().stagger(2);
			}
		}

		if (GameData.isEnabled(18)) {
			if ((source instanceof ShieldState) || (source instanceof AttackState)
					|| (source instanceof FleeState)) {
				freeze();
			}
		}
	}

	@Override
	public final void tick() {
		if (GameData.isEnabled(18)) {
			updateFreeze();
		}
		// Depth follows lane and Y every tick, one above the spawn base of lane * 10000 + 2000
		// plus Y.
		getNode().setDepth(
				getModel().getLane() * 10000 + 2000
						+ getModel().getPosition().getY() + 1);
	}

	/**
	 * Sets the phase counter to the index of id in phaseIds. An unknown id leaves the phase
	 * unchanged.
	 */
	public final void selectPhase(int id) {
		for (int i = 0; i < this.phaseIds.length; i++) {
			if (this.phaseIds[i] == id) {
				this.phase.setValue(i);
				break;
			}
		}
	}

	@Override
	protected final void paintBelow(d_2 graphics, int x, int y) {
	}

	@Override
	protected final void load() {
		super.load();
	}
}
