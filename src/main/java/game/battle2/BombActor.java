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
import app.sprite.TileLayer;

/**
 * Actor that fires shot type 6 through SpawnView and draws a one-frame hit effect when a HitState
 * hits it.
 */
public final class BombActor extends BaseActor implements DamageHandler,
		PointListener {
	private ActorListener cellListener = new ActorListener(this);

	private TileLayer hitEffect;
	private boolean showHit;

	public BombActor() {
		setScene(getBaseScene());
		getLauncher().setView(new SpawnView(6));
		getMotion().addListener(this);
		getHealth().setHandler(this);
	}

	@Override
	public final void adjustSpeed(Vec2 speed) {
		cellListener.adjustSpeed(speed);
		// Flag 18 adds a slowdown while frozen, applied after the turret slowdown: speed 100 on a
		// plain turret becomes 70, then 70 * 3 / 4 = 52.
		if (GameData.isEnabled(18)) {
			if (isFrozen()) {
				speed.setX(speed.getX() * 3 / 4);
			}
		}
	}

	@Override
	public final void onHit(Unit source, int damage) {
		// Damage is applied before any source check, so a TimedActor hit lowers health before the
		// node is removed.
		getHealth().getPoints().add(-damage);
		if (source instanceof TimedActor) {
			getNode().remove();
		} else {
			if ((source instanceof FleeState) || (source instanceof AttackState)) {
				AudioManager2.play(getHitSound());
			}

			// The hit effect is skipped while the base scene is dying or busy.
			if ((source instanceof HitState) && !getBaseScene().isDying()
					&& (!getBaseScene().isBusy())) {
				showHit = true;
			}

			if (source instanceof TrackingActor) {
				getBaseScene().setStance(0);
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
		if (showHit) {
			// hitEffect exists only after load(), so showHit must not be set earlier.
			hitEffect.advance();
		}

		if (GameData.isEnabled(18)) {
			updateFreeze();
		}
	}

	@Override
	protected final void paint(d_2 graphics, int x, int y) {
		if (showHit) {
			TileLayer effect = hitEffect;
			d_2 canvas = graphics;
			int drawX = getModel().getPosition().getX() + x;
			Vec2 position = getModel().getPosition();
			int drawY = y;
			drawY += position.getY();
			effect.draw(canvas, drawX, drawY);
			// Cleared after drawing, so each qualifying hit shows the effect for one paint only.
			showHit = false;
		}
		// The effect is drawn before the actor, so the actor is painted over it.
		super.paint(graphics, x, y);
	}

	@Override
	protected final void paintBelow(d_2 graphics, int x, int y) {
	}

	@Override
	protected final void load() {
		super.load();
		// The effect reuses the actor's own animation sheet.
		hitEffect = new TileLayer(getModel().getAnimation().getSheet());
		hitEffect.setSequence(12);
		hitEffect.setDelay(4);
		hitEffect.setLoop(true);
	}
}
