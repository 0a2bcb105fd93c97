package game.battle2;

import app.engine.Actor;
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
 * Uses a TargetSeeker around the base scene and fires shot type 7. The same SpawnView instance
 * serves both the seeker and the launcher.
 */
public final class MageActor extends BaseActor implements DamageHandler,
		BulletListener, PointListener {
	private ActorListener cellListener = new ActorListener(this);

	public MageActor() {
		TargetSeeker seeker = new TargetSeeker(getBaseScene());
		SpawnView view = new SpawnView(7);
		seeker.setView(view);
		setScene(seeker);
		getLauncher().setView(view);
		getMotion().addListener(this);
		getHealth().setHandler(this);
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
		// Sound 25 plays only for Actor-owned bullets moving left.
		if (((bullet.getOwner() instanceof Actor))
				&& (bullet.getVelocity()
						.getX() < 0)) {
			AudioManager2.play("25");
		}
	}

	@Override
	public final void onTouch(Unit unit) {
	}

	@Override
	public final void onHit(Unit source, int damage) {
		// TimedActor hits deal no damage here, yet the reactions below still apply to them.
		if (!(source instanceof TimedActor)) {
			getHealth().getPoints().add(-damage);
			// Sound 21 plays on every damaging hit while health is at or below zero, not only
			// once.
			if (getHealth().getPoints().getValue() <= 0) {
				AudioManager2.play("21");
			}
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
		// Depth is recomputed every tick from lane and Y. Lane 2 at Y 150 gives 20000 + 2000 + 150
		// + 1 = 22151.
		getNode().setDepth(
				getModel().getLane() * 10000 + 2000
						+ getModel().getPosition().getY() + 1);
	}

	@Override
	protected final void paintBelow(d_2 graphics, int x, int y) {
	}

	@Override
	protected final void load() {
		super.load();
	}
}
