package game.battle2;

import app.engine.NodeList;
import app.engine.Sprite;
import game.main.Game;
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
		if ((actor = (BaseActor) obtain(id)) == null) {
			return actor;
		}
		actor.getModel().setKind(id);
		actor.getModel().getPosition().setX(x);
		// y is a lane offset from the stage top. Position and target Y are both absolute, while
		// the lane stores the raw offset.
		actor.getModel().getPosition().setY(Game.getInstance().getStage().getTop() + y);
		// Target X 0 sends the actor toward the left edge of the stage.
		actor.getMotion().getTarget().setX(0);
		actor.getMotion().getTarget().setY(Game.getInstance().getStage().getTop() + y);
		actor.getModel().setLane(y);
		actor.getModel().setMode(1);
		actor.getModel().setEffect(new TileLayer(Game.getInstance().getSheet(2)));
		actor.getModel().setFacing(-1);
		actor.getMotion().reset();
		// Hard raises speed by 10 percent only; expert raises speed by 10 percent and health by 20
		// percent. For id 10, speed 20 becomes 22 and health 1400 becomes 1680.
		if (GameProgress.getInstance().isHard()) {
			actor.getMotion().getSpeed().setValue(STATS[id][3] * (speedBonus + 100) / 100);
			actor.getHealth().getPoints().setMax(STATS[id][2]);
		} else if (GameProgress.getInstance().isExpert()) {
			actor.getMotion().getSpeed().setValue(STATS[id][3] * (speedBonus + 100) / 100);
			actor.getHealth().getPoints()
					.setMax(STATS[id][2] * (healthBonus + 100) / 100);
		} else {
			actor.getMotion().getSpeed().setValue(STATS[id][3]);
			actor.getHealth().getPoints().setMax(STATS[id][2]);
		}
		actor.getWeapon().setPower(STATS[id][0]);
		actor.getWeapon().getCooldown().setMax(STATS[id][1]);
		// Filled after setMax, so the actor starts at its raised maximum.
		actor.getHealth().getPoints().fill();
		actor.getModel().getAnimation().setSkin(id);
		actor.getMotion().setHeading(1);
		actor.setBounty(STATS[id][4]);
		// Depth bands lanes 10000 apart, for example lane 3 gives 32000.
		actor.getNode().setDepth(actor.getModel().getLane() * 10000
				+ 2000);
		actor.getWeapon().getAim()
				.setRange(STATS[id][5], STATS[id][6]);
		actor.refresh();
		actor.activate();
		return actor;
	}

	@Override
	protected final Sprite create(int id) {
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
