/*
 * Drives the real game from its start to stage 1 and plays battles one frame at a time on the test
 * thread. Input comes through GameDriver and LoopFrame taps, aimed at screen points read from the
 * scene's sprite-set rectangles and points. Before each test the home menu is reached and stage 1
 * is chosen with stage 2 unlocked, then taps go on until battle stage 2. After each test, taps on
 * pause, menu, confirm or back return to game state 6. Tests read and set battle state through
 * getters, the Bullet registry, and reflection on GameScene's private fields.
 */
package game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import app.engine.Actor;
import app.engine.Board;
import app.engine.Cell;
import app.sprite.SpriteData;
import app.task.Vec2;

import cn.telvebex.gamecommunity.api.GameCommunityMain;

import com.calvotor.mobile.framework.c.LoopFrame;

import game.battle2.BaseActor;
import game.battle2.ShooterActor;
import game.battle2.UnitFactory;
import game.combat.Bullet;
import game.stage.Enemy;
import game.stage.GameData;
import game.stage.UnitCounter;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Battles on stage 1, reached from the start (splash, loading, opening, home menu) and run frame by frame
 * through GameScreen state 17.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = GameDriver.SANDBOX)
public class BattleTest {
	private GameScene scene;

	@Before
	public void startBattle() throws Exception {
		// Returns with the home menu showing; stage index 0 is stage 1.
		GameScreen screen = GameDriver.toHomeMenu();
		GameProgress progress = GameProgress.getInstance();
		progress.setStage(0);
		// Stage 1 replayed (stage 2 open): no tutorial.
		if (progress.getUnlockedCount() < 2) {
			progress.unlockNext();
		}
		// Enters game state 17, the battle. The test then taps the screen's middle, (400,240), on
		// each check until battle stage 2, play, to get past what comes before it.
		screen.enterResult(17);
		GameDriver.until("the battle", 20000, () -> GameDriver.state() == 17);
		scene = GameScene.getInstance();
		GameDriver.until("play", 20000, () -> {
			if (GameDriver.battleStage() == 2) {
				return true;
			}
			LoopFrame.tap(400, 240);
			return false;
		});
	}

	@After
	public void leaveBattle() throws Exception {
		// The sprite set is taken before the loop, because the taps below need the pause button
		// and the menu points.
		SpriteData set = scene.getSpriteSet();
		GameDriver.until("the home menu", 20000, () -> {
			if (GameDriver.state() == 6) {
				return true;
			}
			if (GameDriver.state() == 17) {
				// By battle stage: 2 taps the pause button (rectangle 2 of group 11), 5 taps
				// pause-menu point 3, and 6 taps point 0 of group 0. Any other stage presses back
				// and then taps the middle.
				switch (GameDriver.battleStage()) {
				case 2:
					short[] pause = set.getRectangles(11, 0, 2, 0, 0)[2];
					LoopFrame.tap(pause[0] + 5, pause[1] + 5);
					break;
				case 5:
					tapPoint(set.getPoints(14, 0, 0)[3]);
					break;
				case 6:
					tapPoint(set.getPoints(0, 1, 0)[0]);
					break;
				default:
					GameDriver.tap(GameDriver.screen.getBackButton());
					LoopFrame.tap(400, 240);
				}
			}
			return false;
		});
	}

	/**
	 * Taps the centre of an x, y, width, height rectangle. For example, {100, 50, 40, 20} gives
	 * (120, 60).
	 */
	private static void tapPoint(short[] rect) {
		LoopFrame.tap(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
	}

	private void tapCell(int x, int y) {
		Board board = scene.getMapGrid();
		// Converts the cell's grid position to screen coordinates and adds half a cell's spacing
		// to reach the cell's centre.
		LoopFrame.tap(board.toScreenX(x) + board.getSpacingX() / 2, board.toScreenY(y) + board.getSpacingY() / 2);
	}

	private static Enemy card(int type) {
		// Picks the first active card whose getAttack() equals type, and fails the test when no
		// card matches.
		for (int i = 0; i < Enemy.getActiveEnemies().size(); i++) {
			Enemy card = (Enemy) Enemy.getActiveEnemies().elementAt(i);
			if (card.getAttack() == type) {
				return card;
			}
		}
		throw new AssertionError("no card of type " + type);
	}

	private static Bullet wolf() {
		for (int i = 0; i < Bullet.getRegistry().size(); i++) {
			Bullet body = (Bullet) Bullet.getRegistry().elementAt(i);
			// The first registered body owned by a BaseActor stands for a wolf; null means none is
			// on the board.
			if (body.getOwner() instanceof BaseActor) {
				return body;
			}
		}
		return null;
	}

	private static Bullet healthOf(Actor building) {
		for (int i = 0; i < Bullet.getRegistry().size(); i++) {
			Bullet body = (Bullet) Bullet.getRegistry().elementAt(i);
			// The building's health is the registry body whose owner is the building itself.
			if (body.getOwner() == building) {
				return body;
			}
		}
		throw new AssertionError("no health for " + building);
	}

	private void tapModeButton(int i) {
		// Rectangle i of group 11, offset by half the size of screen image 1. Here i 0 is repair
		// mode and 1 is sell mode; a frame is run so the tap takes effect.
		short[] at = scene.getSpriteSet().getRectangles(11, 0, 2, 0, 0)[i];
		LoopFrame.tap(at[0] + GameDriver.screen.images[1].getFirst() / 2, at[1] + GameDriver.screen.images[1].getSecond() / 2);
		GameDriver.frame();
	}

	@Test
	public void aDamagedBuildingIsRepairedByASheepForAFifthOfItsPriceAndSoldForHalf() throws Exception {
		// The resource house: cheap enough to leave score for repairs.
		final Enemy card = card(2);
		final Cell cell = scene.getMapGrid().getCell(new Vec2(0, 1));
		// Selecting the cell first and then tapping the card's renderer places the building.
		tapCell(0, 1);
		GameDriver.frame();
		GameDriver.tap(card.getRenderer());
		GameDriver.frame();
		final Actor building = cell.getActor();
		GameDriver.until("the building", 20000, () -> building.canAct());
		final Bullet health = healthOf(building);
		// Health at half its maximum takes five mends of a tenth each to fill, as asserted below.
		health.getBody().setValue(health.getBody().getMax() / 2);

		// The shield sheep walks over and mends 10 % at a time (the house's income also moves the
		// score, so it is watched per mend).
		tapModeButton(0);
		tapCell(0, 1);
		int mends = 0;
		long end = System.currentTimeMillis() + 20000;
		while (!health.getBody().isFull()) {
			assertTrue("timed out waiting for the repair", System.currentTimeMillis() < end);
			int hp = health.getBody().getValue();
			int score = scene.getScore();
			GameDriver.frame();
			// A frame in which health rose counts as one mend. It must have cost the card's
			// getMoveRange() price divided by 5; a price of 100 would cost 20.
			if (health.getBody().getValue() > hp) {
				mends++;
				assertEquals(score - card.getMoveRange() / 5, scene.getScore());
			}
		}
		assertEquals(5, mends);

		int score = scene.getScore();
		// In sell mode, tapping the cell raises the score by half the price at once. The building
		// must then leave its cell within 5 seconds.
		tapModeButton(1);
		tapCell(0, 1);
		GameDriver.frame();
		assertEquals(score + card.getMoveRange() / 2, scene.getScore());
		GameDriver.until("the building removed", 5000, () -> cell.getActor() == null);
	}

	@Test
	public void aBuildingPlacedThroughASheepCostsItsPriceAndAppearsAfterItsBuildTime() throws Exception {
		final Enemy card = card(0);
		// Waits for card.hasStatus() before placing the building.
		GameDriver.until("the card to charge", 20000, () -> card.hasStatus());
		final Cell cell = scene.getMapGrid().getCell(new Vec2(0, 1));
		int score = scene.getScore();

		tapCell(0, 1);
		GameDriver.frame();
		GameDriver.tap(card.getRenderer());
		GameDriver.frame();
		// Placing takes the card's full getMoveRange() price at once.
		assertEquals(score - card.getMoveRange(), scene.getScore());
		// The cell is taken at once, but a sheep has to walk there and work the build time first.
		final Actor building = cell.getActor();
		assertEquals(card, building.getUnit());
		assertFalse(building.canAct());

		// A one-element array lets the lambda count frames. More frames than the card's
		// getDefense() value must pass before the building can act.
		int[] frames = {0};
		GameDriver.until("the building", 20000, () -> {
			frames[0]++;
			return building.canAct();
		});
		assertTrue(frames[0] > card.getDefense());
		assertEquals(building, cell.getActor());
	}

	@Test
	public void aWolfDyingPaysItsBounty() throws Exception {
		GameDriver.until("a wolf", 20000, () -> wolf() != null);
		final Bullet wolf = wolf();
		// The wolf's kind, from getState().getY(), indexes UnitFactory.STATS, and column 4 of that
		// row is the bounty expected on death.
		int kind = wolf.getState().getY();
		int score = scene.getScore();

		wolf.getBody().setValue(0);
		// The wolf counts as gone when it is flagged dead or no longer in the registry.
		GameDriver.until("the wolf's death", 20000, () -> wolf.isDead() || !Bullet.getRegistry().contains(wolf));
		assertEquals(score + UnitFactory.STATS[kind][4], scene.getScore());
	}

	@Test
	public void aShooterBuildingShootsDownAWolfWalkingItsRowAndItsBountyIsPaid() throws Exception {
		// The shooter (card 0) on the first row, the row the first wolf of stage 1 walks.
		final Enemy card = card(0);
		GameDriver.until("the card to charge", 20000, () -> card.hasStatus());
		tapCell(0, 0);
		GameDriver.frame();
		GameDriver.tap(card.getRenderer());
		GameDriver.frame();
		final Actor building = scene.getMapGrid().getCell(new Vec2(0, 0)).getActor();
		GameDriver.until("the building", 20000, () -> building.canAct());
		final Bullet[] target = {null};
		GameDriver.until("a wolf on the building's row", 20000, () -> {
			Bullet wolf = wolf();
			// Keeps polling until a wolf's layer maps to grid row 0, the shooter's row.
			if (wolf != null && scene.getMapGrid().toGridY(wolf.getState().getLayer()) == 0) {
				target[0] = wolf;
			}
			return target[0] != null;
		});
		final Bullet wolf = target[0];
		int kind = wolf.getState().getY();

		// Nothing but the building's shots lowers its health; each frame is watched for its death.
		final int[] score = {scene.getScore()};
		GameDriver.until("the wolf shot down", 30000, () -> {
			if (wolf.isDead() || !Bullet.getRegistry().contains(wolf)) {
				return true;
			}
			// The score is taken on each frame before the death, so the bounty is checked against
			// the last score before it.
			score[0] = scene.getScore();
			return false;
		});
		assertEquals(score[0] + UnitFactory.STATS[kind][4], scene.getScore());
		// The shooter still holds its cell after the fight.
		assertEquals(building, scene.getMapGrid().getCell(new Vec2(0, 0)).getActor());
	}

	@Test
	public void aNewGamesFirstStageTeachesEachTutorialStepAndThenPlays() throws Exception {
		// Start resets an unpaid game's progress: stage 1 is the newest again, so it opens with
		// the tutorial. Retry from the pause menu starts it anew.
		GameProgress.getInstance().reset();
		SpriteData set = scene.getSpriteSet();
		short[] pause = set.getRectangles(11, 0, 2, 0, 0)[2];
		// Pause, then menu point 4, then the confirm point restart the stage, now with the
		// tutorial.
		LoopFrame.tap(pause[0] + 5, pause[1] + 5);
		GameDriver.frame();
		tapPoint(set.getPoints(14, 0, 0)[4]);
		GameDriver.frame();
		tapPoint(set.getPoints(0, 1, 0)[0]);
		GameDriver.until("the tutorial", 20000, () -> {
			// Taps the middle until the battle reaches stage 4, the tutorial.
			if (GameDriver.state() == 17 && GameDriver.battleStage() == 4) {
				return true;
			}
			LoopFrame.tap(400, 240);
			return false;
		});

		// Each step waits for its action: the cell, a card, the repair and sell buttons.
		final Field step = GameScene.class.getDeclaredField("tutorialStep");
		step.setAccessible(true);
		final Set<Integer> steps = new HashSet<Integer>();
		GameDriver.until("play after the tutorial", 60000, () -> {
			if (GameDriver.battleStage() == 2) {
				return true;
			}
			assertEquals(4, GameDriver.battleStage());
			steps.add(step.getInt(scene));
			switch (step.getInt(scene)) {
			case 0:
				LoopFrame.tap(400, 240);
				break;
			case 1:
			case 5:
			case 8:
				tapCell(0, 1);
				break;
			case 2:
				GameDriver.tap(card(2).getRenderer());
				break;
			case 4:
				tapModeButton(0);
				break;
			case 7:
				tapModeButton(1);
				break;
			default:
				break;
			}
			return false;
		});
		// Nine different steps must have been seen before play begins.
		assertEquals(9, steps.size());
	}

	@Test
	public void aWonStageShowsItsResultsAndSendsScoreAchievementAndChallengeScoreToTheCommunity() throws Exception {
		// Logged in (through the game's login delegate) with a challenge running.
		GameCommunityMain community = GameCommunityMain.getInstance();
		// Logs in through the login delegate with null and sets challenge 77.
		community.getLoginControllor().getLoginDelegate().userLoggedIn(null);
		community.setCurrentChallengeId("77");
		// Achievement 1 lacks only this stage.
		UnitCounter.slots[1].removeAllElements();
		for (int stage = 1; stage <= 7; stage++) {
			UnitCounter.slots[1].addElement(Integer.valueOf(stage));
		}
		final Handler handler = GameDriver.midlet.messageHandler;
		// Clears the handler, so messages 2, 3 and 4 checked below can only come from this win.
		handler.removeCallbacksAndMessages(null);

		int coins = GameData.getCoinLimit();

		// Every wolf is struck down as it comes; when the waves are over the results show.
		GameDriver.until("the results", 60000, () -> {
			// On each check, every live BaseActor body is set to zero health, until battle stage
			// 10, the results.
			for (int i = 0; i < Bullet.getRegistry().size(); i++) {
				Bullet body = (Bullet) Bullet.getRegistry().elementAt(i);
				if (body.getOwner() instanceof BaseActor && body.getBody().getValue() > 0) {
					body.getBody().setValue(0);
				}
			}
			return GameDriver.battleStage() == 10;
		});
		// Coins: a tenth of the score, 10 for no sheep lost, 15 for building nothing.
		assertEquals(coins + scene.getScore() / 10 + 10 + 15, GameData.getCoinLimit());
		GameDriver.until("the best score sent", 20000, () -> {
			// Menu taps go on until message 2, the best score, is queued. Taps on the score box
			// then go on until message 4, the challenge score. Message 3, the achievement, must
			// not come before back is pressed.
			GameDriver.tap(GameDriver.screen.getMenuButton());
			return handler.hasMessages(2);
		});
		final short[] scoreBox = scene.getSpriteSet().getBounds(15, 6, 0, 0, 0, 0, 0);
		GameDriver.until("the challenge score sent", 20000, () -> {
			LoopFrame.tap(scoreBox[0] + scoreBox[2] / 2, scoreBox[1] + scoreBox[3] / 2);
			return handler.hasMessages(4);
		});
		assertFalse(handler.hasMessages(3));
		GameDriver.until("the achievement sent", 20000, () -> {
			GameDriver.tap(GameDriver.screen.getBackButton());
			return handler.hasMessages(3);
		});
		// After back, the battle is at stage 11 and achievement slot 1 is full.
		assertEquals(11, GameDriver.battleStage());
		assertTrue(UnitCounter.isFull(1));
	}

	@Test
	public void aBossDyingAsTheLastWolfPaysTheStageRewardOnce() throws Exception {
		// The boss (kind 10) comes last, as on a boss stage: no rows left, no other wolf.
		Field rows = GameScene.class.getDeclaredField("spawnList");
		// Clearing spawnList leaves no rows to spawn. The boss, spawned at (560,60) from the board
		// origin and stored as specialUnit, is then the last wolf.
		rows.setAccessible(true);
		((Vector<?>) rows.get(scene)).removeAllElements();
		Field units = GameScene.class.getDeclaredField("tileMap");
		units.setAccessible(true);
		Board board = scene.getMapGrid();
		Object boss = ((UnitFactory) units.get(scene)).spawn(10, 560 + board.getOriginX(), 60 + board.getOriginY());
		Field special = GameScene.class.getDeclaredField("specialUnit");
		special.setAccessible(true);
		special.set(scene, boss);
		int coins = GameData.getCoinLimit();

		// On each check, the first wolf still alive is set to zero health, until the results show.
		// The coins must follow the won-stage rule, with the reward counted once.
		GameDriver.until("the results", 30000, () -> {
			Bullet wolf = wolf();
			if (wolf != null && wolf.getBody().getValue() > 0) {
				wolf.getBody().setValue(0);
			}
			return GameDriver.battleStage() == 10;
		});
		assertEquals(coins + scene.getScore() / 10 + 10 + 15, GameData.getCoinLimit());
	}

	@Test
	public void aBossBelowHalfHealthRetreatsWhileStillUnderFire() throws Exception {
		// A boss with phases left (kind 11, first phase) runs off the board below half health; every
		// frame brings one more hit.
		Field units = GameScene.class.getDeclaredField("tileMap");
		units.setAccessible(true);
		final UnitFactory factory = (UnitFactory) units.get(scene);
		Board board = scene.getMapGrid();
		final ShooterActor boss = (ShooterActor) factory.spawn(11, 560 + board.getOriginX(), 60 + board.getOriginY());
		// Phase 0, with health one below half its maximum, is expected to send the boss off the
		// board. The loop ends once the factory no longer holds it.
		boss.selectPhase(0);
		boss.getEffectsRef().getBody().setValue(boss.getEffectsRef().getBody().getMax() / 2 - 1);
		GameDriver.until("the boss gone", 20000, () -> {
			if (!factory.containsNode(boss)) {
				return true;
			}
			boss.onHit(null, 0);
			return false;
		});
	}

	@Test
	public void aWolfGettingThroughEndsTheStageWithTheFailureAnimationAndTheUnpaidGameGoesHome() throws Exception {
		// Battle stage 12 comes without help from the test, followed by stage 0, the failure text.
		GameDriver.until("a wolf at the left edge", 60000, () -> GameDriver.battleStage() == 12);
		GameDriver.until("the failure text", 20000, () -> GameDriver.battleStage() == 0);
		// Past the text, the full game (item 0) is asked for; refused, the game goes home, not to
		// the next stage.
		GameDriver.until("the home menu", 20000, () -> {
			// Taps the middle while the game is still in state 17, then waits for state 6, the
			// home menu.
			if (GameDriver.state() != 17) {
				return true;
			}
			LoopFrame.tap(400, 240);
			return false;
		});
		GameDriver.until("the home menu", 20000, () -> GameDriver.state() == 6);
	}

	@Test
	public void thePauseMenuOpensOptionsAndHelpOverTheBattleResumesAndRetries() throws Exception {
		SpriteData set = scene.getSpriteSet();
		short[] pause = set.getRectangles(11, 0, 2, 0, 0)[2];
		// Pause-menu points: 1 opens stage 9 and 2 opens stage 8, and back returns each to 5 while
		// the state stays 17. Point 0 resumes to stage 2, and point 4 leads to stage 7, whose
		// confirm restarts the stage through state 16.
		short[][] menu = set.getPoints(14, 0, 0);
		LoopFrame.tap(pause[0] + 5, pause[1] + 5);
		GameDriver.frame();
		assertEquals(5, GameDriver.battleStage());

		int[][] choices = {{1, 9}, {2, 8}};
		for (int[] choice : choices) {
			tapPoint(menu[choice[0]]);
			GameDriver.frame();
			assertEquals(choice[1], GameDriver.battleStage());
			assertEquals("still in the battle", 17, GameDriver.state());
			GameDriver.tap(GameDriver.screen.getBackButton());
			GameDriver.frame();
			assertEquals(5, GameDriver.battleStage());
		}
		tapPoint(menu[0]);
		GameDriver.frame();
		assertEquals(2, GameDriver.battleStage());

		LoopFrame.tap(pause[0] + 5, pause[1] + 5);
		GameDriver.frame();
		tapPoint(menu[4]);
		GameDriver.frame();
		assertEquals(7, GameDriver.battleStage());
		tapPoint(set.getPoints(0, 1, 0)[0]);
		GameDriver.frame();
		assertEquals("the stage starts again", 16, GameDriver.state());
		GameDriver.until("the battle", 20000, () -> GameDriver.state() == 17);
		// The restarted battle begins at battle stage 0.
		assertEquals(0, GameDriver.battleStage());
	}
}
