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
public final class ScoutActor extends BaseActor implements DamageHandler,
		PointListener {
	private ActorListener cellListener = new ActorListener(this);

	public ScoutActor() {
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
				// When frozen under flag 18, horizontal speed drops to 3/4 after the turret
				// slowdown.
				speed.setX(speed.getX() * 3 / 4);
			}
		}
	}

	@Override
	public final void onHit(Unit source, int damage) {
		getHealth().getPoints().add(-damage);
		if (source instanceof TimedActor) {
			// A TimedActor hit removes the node after lowering health; the reactions below apply
			// only to other sources.
			getNode().remove();
		} else {
			if ((source instanceof FleeState) || (source instanceof AttackState)) {
				AudioManager2.play(getHitSound());
			}

			if (source instanceof TrackingActor) {
				getBaseScene().setStance(0);
			}

			// A second HitState hit on a staggered actor makes it recover instead of staggering
			// again.
			if (source instanceof HitState) {
				if (getBaseScene().isStaggered()) {
					getBaseScene().recover();
				} else {
					getBaseScene().stagger(2);
				}
			}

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
