/*
 * Wraps the battle flow in a TargetSeeker whose SpawnView of shot type 7 both creates the
 * drawables and is the seeker's target. Hits take damage unless from a TimedActor, play sound 21
 * at zero health or below, and may queue a skill or counter. onUpdate keeps the draw priority in
 * step with Y, and onPreDraw paints an extra sequence while the bolt seeks.
 */
package game.battle2;

import app.engine.Actor;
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

public final class MageActor extends BaseActor implements DamageHandler,
		BulletListener, PointListener {
	private ActorListener cellListener = new ActorListener(this);
	/**
	 * bolt wraps the battle flow and serves as this actor's scene; onPreDraw reads its seek
	 * state.
	 */
	private TargetSeeker bolt;

	public MageActor() {
		TargetSeeker seeker = new TargetSeeker(getBattleFlow());
		SpawnView view = new SpawnView(7);
		seeker.setView(view);
		// The seeker steers the bombs this view creates.
		seeker.setTarget(view);
		bolt = seeker;
		setScene(seeker);
		getScene().setView(view);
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
		// Sound 25 plays only for bullets owned by an app.engine.Actor whose state X is negative.
		if (((bullet.getOwner() instanceof Actor))
				&& (bullet.getState()
						.getX() < 0)) {
			AudioManager2.playSound("25");
		}
	}

	@Override
	public final void onUnitHit(Unit unit) {
	}

	@Override
	public final void onHit(Unit source, int damage) {
		// Unlike BombActor, ScoutActor and SniperActor, a TimedActor neither damages nor kills
		// this actor, and every check below still runs for it.
		if (!(source instanceof TimedActor)) {
			getEffectsRef().getBody().add(-damage);
			if (getEffectsRef().getBody().getValue() <= 0) {
				AudioManager2.playSound("21");
			}
		}

		if ((source instanceof FleeState) || (source instanceof AttackState)) {
			AudioManager2.playSound(nextRandomId());
		}

		if (source instanceof TrackingActor) {
			getBattleFlow().queueSkill(0);
		}

		if (source instanceof HitState) {
			// In the guard state the hit is only marked pending; otherwise a counter with argument
			// 2 is queued.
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
		// Priority is layer*10000 + 2000 + Y + 1, so layer 3 and Y 40 give 32041; UnitFactory sets
		// only layer*10000 + 2000 at spawn.
		getAnimator().setPriority(
				getState().getLayer() * 10000 + 2000
						+ getState().getPosition().getY() + 1);
	}

	@Override
	protected final void onPreDraw(Graphics graphics, int x, int y) {
		// Draws only while the bolt is seeking and the sprite is below layer + cell height -
		// toPixelY(2), always at row layer + cell height.
		if (bolt.isSeeking() && getState().getPosition().getY() > getState().getLayer() + GameScene.getInstance().getMapGrid().getSpacingY() - GameScene.getInstance().getMapGrid().toPixelY(2)) getState().getPath().getMap().paintSequence(graphics, getState().getPosition().getX() + x, getState().getLayer() + GameScene.getInstance().getMapGrid().getSpacingY() + y, null, 7, 6, 0, 0, 0);
	}

	@Override
	protected final void onTick() {
		super.onTick();
	}
}
