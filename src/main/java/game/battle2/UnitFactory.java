package game.battle2;

import app.engine.NodeList;
import app.engine.Sprite;
import game.main.GameScene;
import game.main.GameProgress;
import app.sprite.TileLayer;

/**
 * Pool of battle actors keyed by type id 0 to 11. The id indexes both STATS and create, so their
 * orders must match.
 */
public final class UnitFactory extends NodeList {
	private static int speedBonus = 10;
	private static int healthBonus = 20;
	// per unit type: weapon power, weapon cooldown, health, speed, bounty, aim range (two values)
	public static final short[][] STATS = new short[][] {
			new short[] { 20, 20, 120, 100, 5, 0, 40 },
			new short[] { 30, 25, 250, 100, 10, 0, 40 },
			new short[] { 15, 20, 100, 200, 5, 0, 180 },
			new short[] { 25, 20, 180, 100, 10, 0, 40 },
			new short[] { 10, 20, 350, 100, 10, 0, 40 },
			new short[] { 5, 25, 120, 100, 10, 0, 300 },
			new short[] { 25, 20, 200, 100, 10, 0, 40 },
			new short[] { 20, 20, 120, 100, 10, 0, 40 },
			new short[] { 20, 20, 240, 100, 10, 0, 40 },
			new short[] { 100, 25, 340, 100, 10, 0, 40 },
			new short[] { 70, 60, 1400, 20, 10, 0, 120 },
			new short[] { 100, 50, 340, 100, 10, 0, 40 } };

	/**
	 * Returns null when the pool yields no actor for this id.
	 */
	public final Sprite spawn(int id, int x, int y) {
		BaseActor actor;
		if ((actor = (BaseActor) getNode(id)) == null) {
			return actor;
		}
		actor.getState().setY(id);
		actor.getState().getPosition().setX(x);
		// y is the lane's screen Y (the caller adds the board origin), the same value buildings and
		// workers keep as their layer. Position and target Y stand the peak height below it.
		actor.getState().getPosition().setY(GameScene.getInstance().getMapGrid().getPeakHeight() + y);
		// Target X 0 sends the actor toward the left edge of the stage.
		actor.getTimerRef().getTarget().setX(0);
		actor.getTimerRef().getTarget().setY(GameScene.getInstance().getMapGrid().getPeakHeight() + y);
		actor.getState().setLayer(y);
		actor.getState().setAngle(1);
		actor.getState().setPath(new TileLayer(GameScene.getInstance().getSpriteSet(2)));
		actor.getState().setX(-1);
		actor.getTimerRef().enableFineScale();
		// Evening raises speed by 10 percent only; night raises speed by 10 percent and health by 20
		// percent. For id 10, speed 20 becomes 22 and health 1400 becomes 1680.
		if (GameProgress.getInstance().isBonusStage()) {
			actor.getTimerRef().getDelta().setX(STATS[id][3] * (speedBonus + 100) / 100);
			actor.getEffectsRef().getBody().setMax(STATS[id][2]);
		} else if (GameProgress.getInstance().isBossStage()) {
			actor.getTimerRef().getDelta().setX(STATS[id][3] * (speedBonus + 100) / 100);
			actor.getEffectsRef().getBody()
					.setMax(STATS[id][2] * (healthBonus + 100) / 100);
		} else {
			actor.getTimerRef().getDelta().setX(STATS[id][3]);
			actor.getEffectsRef().getBody().setMax(STATS[id][2]);
		}
		actor.getSound().setDamage(STATS[id][0]);
		actor.getSound().getArea().setMax(STATS[id][1]);
		// Filled after setMax, so the actor starts at its raised maximum.
		actor.getEffectsRef().getBody().fill();
		actor.getState().getPath().setTileIndex(id);
		actor.getTimerRef().setMoveFlags(1);
		actor.setBounty(STATS[id][4]);
		// Depth bands lanes 10000 apart, for example lane 3 gives 32000.
		actor.getAnimator().setPriority(actor.getState().getLayer() * 10000
				+ 2000);
		actor.getSound().getTargeter()
				.setRange(STATS[id][5], STATS[id][6]);
		actor.pause();
		actor.activate();
		return actor;
	}

	@Override
	protected final Sprite createNode(int id) {
		switch (id) {
		case 0:
			return new SniperActor();
		case 1:
			return new LancerActor();
		case 2:
			return new ArcherActor();
		case 3:
			return new EnemyActor();
		case 4:
			return new ScoutActor();
		case 5:
			return new BombActor();
		case 6:
			return new ShieldActor();
		case 7:
			return new RaiderActor();
		case 8:
			return new PlayerActor();
		case 9:
			return new SplitActor();
		case 10:
			return new MageActor();
		case 11:
			return new ShooterActor();
		}
		// Ids outside 0 to 11 produce no actor.
		return null;
	}
}
