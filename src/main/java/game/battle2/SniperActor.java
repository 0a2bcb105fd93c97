package game.battle2;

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
import game.combat.DamageHandler;
import game.combat.PointListener;
import game.combat.Unit;

/**
 * Actor that fires through ActorView and reacts to hits by source type.
 */
public final class SniperActor extends BaseActor implements DamageHandler,
		PointListener {
	private ActorListener cellListener = new ActorListener(this);

	public SniperActor() {
		setScene(getBaseScene());
		getLauncher().setView(new ActorView());
		getMotion().addListener(this);
		getHealth().setHandler(this);
	}

	@Override
	public final void adjustSpeed(Vec2 speed) {
		cellListener.adjustSpeed(speed);
		if (GameData.isEnabled(18)) {
			if (isFrozen()) {
				// Frozen actors keep 3/4 of their horizontal speed after the turret adjustment,
				// for example 100 becomes 75.
				speed.setX(speed.getX() * 3 / 4);
			}
		}
	}

	@Override
	public final void onHit(Unit source, int damage) {
		getHealth().getPoints().add(-damage);
		if (source instanceof TimedActor) {
			// Health is already lowered when a TimedActor hit removes the node.
			getNode().remove();
		} else {
			if ((source instanceof FleeState) || (source instanceof AttackState)) {
				AudioManager2.play(getHitSound());
			}

			if (source instanceof TrackingActor) {
				getBaseScene().setStance(0);
			}

			// A HitState hit toggles stagger: a staggered actor recovers, otherwise it staggers
			// with 2.
			if (source instanceof HitState) {
				if (getBaseScene().isStaggered()) {
					getBaseScene().recover();
				} else {
					getBaseScene().stagger(2);
				}
			}

			// Freezing, and updateFreeze in tick, happen only while flag 18 is enabled.
			if (GameData.isEnabled(18)) {
				if ((source instanceof ShieldState)
						|| (source instanceof AttackState)
						|| (source instanceof FleeState)) {
					freeze();
				}
			}
		}
	}

	@Override
	public final void tick() {
		if (GameData.isEnabled(18)) {
			updateFreeze();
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
