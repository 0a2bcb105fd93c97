/*
 * Runs one stage of the game as a singleton state machine: the int field stage picks what draw
 * paints and what tick does on each frame, and the enter and load methods swap the registered
 * touch areas before they set the next stage value. initStage builds the board, the spawn rows and
 * the attacker list from a map file, then initBattle resets score and wave counters and opens the
 * text pager at stage 0. From there tick moves through the tutorial (4), unit picking (1), the
 * play loop (2) with its menus (5 to 9), and the results, ready-list, special and ending screens
 * (10 to 13). releaseResources tears down the board and level sprites before the code hands
 * control to GameScreen.enterResult.
 */
package game.main;

import android.os.Message;

import com.calvotor.mobile.billing.BillingManager;
import com.calvotor.mobile.framework.c.Graphics;
import com.calvotor.mobile.framework.core.Image;
import com.calvotor.mobile.framework.c.Platform;
import com.calvotor.mobile.framework.c.SoundManager;
import com.calvotor.mobile.framework.input.TriStateTouch;
import com.calvotor.mobile.framework.b.MathUtils;

import app.engine.Actor;
import app.engine.Board;
import app.engine.Cell;
import app.engine.Sprite;
import app.engine.Screen;
import app.task.BoundedCounter;
import app.task.IntPair;
import app.task.TaskScheduler;
import app.task.Vec2;
import app.mapload.MapLoader;
import app.sprite.SpriteData;
import app.sprite.TileLayer;

import game.stage.AudioManager2;
import game.stage.EmptyPageRule;
import game.stage.Enemy;
import game.stage.GameData;
import game.stage.TextPage;
import game.stage.TextPager;
import game.stage.Turret;
import game.stage.UnitCounter;
import game.stage.actor.ProgressActor;
import game.battle.BattleStage;
import game.battle.ControllerHolder;
import game.battle.ShieldStage;
import game.battle.TurnControl;
import game.battle.TurnListener;
import game.battle.UnitManager;
import game.battle2.MageActor;
import game.battle2.ShooterActor;
import game.battle2.SplitActor;
import game.battle2.UnitFactory;
import game.text.IntMath;
import game.text.TextLayout;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * One instance, reached through getInstance, holds the state of every screen. Touch rects, layers
 * and images built by one state are kept in fields and reused by later states rather than rebuilt,
 * so most of them are created lazily behind null checks.
 */
public final class GameScene {
	private static GameScene instance;
	/**
	 * Pixel scroll of the stage-13 text: textScrollY moves textLinesB in text mode 2 up to
	 * scrollLimitX, and textScrollX moves textLinesA in text mode 1 up to scrollLimitY, each by 2
	 * per tick.
	 */
	private int textScrollY;
	private int textScrollX;
	private String textLinesA[];
	private String textLinesB[];
	/**
	 * Sub-state of stage 13: 0 waits for timerB to fill, 1 scrolls textLinesA, 2 scrolls
	 * textLinesB.
	 */
	private int textMode;
	/**
	 * Tutorial target cell, set to (0, 1) on stage 0; the cursor layer is drawn over it while
	 * showSelection is true.
	 */
	private Vec2 selectedCell;
	private Cell targetCell;
	/**
	 * Touch rect covering board cell (0, 1), built once from mapGrid screen coordinates and
	 * spacing, and used by tutorial steps 1, 5 and 8.
	 */
	private TriStateTouch tutorialCellRect;
	/**
	 * Rect that stage 4 outlines in blinking red; null hides the outline.
	 */
	private TriStateTouch highlightRect;
	/**
	 * Grows by one per stage-4 draw; the outline shows when highlightTimer % 10 is 6 to 9, so four
	 * frames of every ten.
	 */
	private int highlightTimer;
	private ProgressActor currentTower;
	private boolean showCursor;
	private boolean showSelection;
	/**
	 * Sub-state of stage 4: 0 pages through text on full-screen taps, and each other value waits
	 * for one particular touch before returning to 0 and advancing the pager.
	 */
	private int tutorialStep;
	private TriStateTouch[] cellRects;
	private TriStateTouch[] iconRects;
	private TriStateTouch[] buttonRects;
	private boolean waveDone;
	/**
	 * One touch rect per board cell, indexed [x][y], rebuilt by every loadMenuSprites call to
	 * match the current mapGrid.
	 */
	private TriStateTouch[][] gridRects;
	private TriStateTouch cursorCell;
	private boolean scoreSaved;
	private boolean bestSaved;
	private TriStateTouch scoreRect;
	/**
	 * First ready-queue entry shown in stage 11, derived each tick from the scroll bar offset.
	 */
	private int listOffset;
	/**
	 * Number of list rows stage 11 can show, taken from the part count of sprite sequence 16.
	 */
	private int listVisible;
	private TileLayer listScrollButton;
	private TriStateTouch buttonRectA;
	private TriStateTouch buttonRectB;
	private TriStateTouch buttonRectC;
	/**
	 * Play sub-state of stage 2: 0 idle, 1 a free cell is highlighted for deploying a chosen
	 * enemy, 2 a tap on an acting actor kills it for score, 3 a tap on an idle controller starts
	 * an attacker. Tapping buttonRectC returns to 0 from states 1 to 3.
	 */
	private int menuState;
	private TileLayer confirmButton;
	private TileLayer leftBanner;
	private TileLayer rightBanner;
	private TileLayer timerSprite;
	private TriStateTouch[] menuRects;
	private TriStateTouch[] restartRects;
	private TriStateTouch[] exitRects;
	private TileLayer menuButton;
	/**
	 * Set by startSpecial and cleared by initBattle; when true the map view shows text 19 of table
	 * 1 and the last page leaves the stage.
	 */
	private boolean isBossStage;
	/**
	 * Counter with maximum 10 that drives the slide-in of the result and ready-list panels;
	 * callers reset it to 0 before each slide.
	 */
	private BoundedCounter timerPanel;
	private TileLayer timerButton;
	private TileLayer timerButtonB;
	/**
	 * Set when the results are left on the last level; it shifts the map-view text index by one
	 * and sends the last page to the stage-13 or exit path.
	 */
	private boolean hasBonus;
	/**
	 * Kept in 0..9999 by addScore.
	 */
	private int score;
	/**
	 * Current screen state read by draw, tick and update; set only by the enter and load methods
	 * and by tick.
	 */
	private int stage;
	/**
	 * Boss actor spawned from a wave row; once tileMap no longer contains it, tick case 2 calls
	 * enterBattle.
	 */
	private MageActor specialUnit;
	/**
	 * Parallel to demoPaths; created in initStage and loaded on first request by getSpriteSet.
	 */
	private SpriteData[] levelSprites;
	private SpriteData spriteSet;
	private TileLayer hudSprite;
	private TileLayer backgroundSprite;
	private MapLoader sprites;
	private int spriteIndex;
	private TriStateTouch fullScreenRect;
	private TextPager pager;
	private TileLayer[] unitSprites;
	/**
	 * Five candidate images for the stage-10 units: index 0 and 4 come from spriteSet images 104
	 * and 105, indices 1 to 3 are loaded from /menu/salute1.pal to /menu/salute3.pal.
	 */
	private Image[] saluteImages;
	private String demoPaths[] = { "/sprite/building.dat", "/sprite/sheep.dat",
			"/sprite/wolf.dat", "/sprite/attacker.dat" };
	/**
	 * Each row is {origin x, origin y, cell spacing, columns, rows} for the board and is picked by
	 * stage / 2 in initStage; stage 6 uses row 3, giving origin (160, 60), spacing 60 and 8 by 5
	 * cells.
	 */
	private int levelTable[][] = {
			{ 100, 120, 60, 9, 3 },
			{ 100, 60, 60, 9, 5 },
			{ 100, 60, 60, 9, 5 },
			{ 160, 60, 60, 8, 5 },
			{ 160, 60, 60, 8, 5 },
			{ 160, 60, 60, 8, 5 },
			{ 100, 60, 60, 9, 5 },
			{ 100, 60, 60, 9, 5 },
			{ 100, 60, 60, 9, 5 }, };
	private Vec2 mapPosition = new Vec2();
	private Board mapGrid = null;
	private UnitManager tileSet = null;
	private UnitFactory tileMap = null;
	/**
	 * TurnListener screens opened in initStage; the first one that is not finished is started when
	 * a controller is chosen.
	 */
	private Vector attackers = new Vector();
	private int kills = 0;
	private int deaths = 0;
	/**
	 * Indices of unitSprites currently playing an animation; updateUnits moves them back to
	 * activeObjects when they finish.
	 */
	private Vector unitList = new Vector();
	/**
	 * Indices of idle unitSprites that updateUnits can pick from.
	 */
	private Vector activeObjects = new Vector();
	/**
	 * Scratch list of candidate images rebuilt on every unit pick.
	 */
	private Vector resultsA = new Vector();
	/**
	 * Pick interval for stage-10 and stage-13 units, maximum 4 updates.
	 */
	private BoundedCounter timerA = new BoundedCounter();
	/**
	 * Wait timer for the stage-13 text modes.
	 */
	private BoundedCounter timerB = new BoundedCounter();
	/**
	 * Scroll end points computed from line counts when stage 13 is entered.
	 */
	private int scrollLimitX = 0;
	private int scrollLimitY = 0;
	// Tutorial text per stage, -1 where the stage has none
	private int[] tutorialPages;
	/**
	 * Board cell under the last grid tap in stage 2.
	 */
	private Vec2 highlightCell;
	/**
	 * Shared frame counter that blinks the active button in menu states 2 and 3.
	 */
	private int blinkCounter;
	/**
	 * Spawn rows read from the map's int layer whose first value is 0: [1] and [2] are offsets
	 * from the board origin, [3] the type passed to tileMap.spawn, [4] a countdown in ticks and
	 * [5] the wave number.
	 */
	private Vector spawnList = new Vector();
	/**
	 * Spawned sprites of the current wave; the wave advances once none of them is left in tileMap.
	 */
	private Vector liveEntities = new Vector();
	private int spawnCount;
	/**
	 * waveIndex is the wave being spawned and maxWave the highest row[5] among the spawn rows;
	 * waveFlagA and waveFlagB are -1 until armed, 0 while their banner animation plays and 1 once
	 * it has played.
	 */
	private int waveIndex;
	private int maxWave;
	private int waveFlagA;
	private int waveFlagB;
	/**
	 * scoreParts[0] is the sum of the three rewards stored in scoreParts[1] to scoreParts[3].
	 */
	private int[] scoreParts;

	/**
	 * Only getInstance calls this constructor, so MapLoader receives the screen size once, when
	 * the first GameScene is made.
	 */
	private GameScene() {
		tutorialPages = new int[] { 0, 1, 2, 3, 4, -1, 5, -1, 6, -1, 7, -1, 8, -1, -1, -1, -1, -1 };
		highlightCell = new Vec2();
		blinkCounter = 0;
		spawnCount = 0;
		waveIndex = 0;
		maxWave = -1;
		waveFlagA = -1;
		waveFlagB = -1;
		scoreParts = new int[4];
		MapLoader.setScreenSize(Platform.getScreenWidth(), Platform.getScreenHeight());
	}

	/**
	 * The looping layer is created from whatever spriteSet holds at the first call; later calls
	 * return the same layer even after setSpriteSet changes the field.
	 */
	private TileLayer getTimerButton() {
		if (timerSprite == null) {
			timerSprite = new TileLayer(spriteSet);
			timerSprite.setTileIndex(11);
			timerSprite.setPhase(1);
			timerSprite.setLoop(true);
		}
		return timerSprite;
	}

	/**
	 * Lazily built counter from 0 to 10; stages 10 and 11 add one per tick and use getRemaining in
	 * a cubic ease for the panel slide.
	 */
	private BoundedCounter getFlagTimer() {
		if (timerPanel == null) {
			timerPanel = new BoundedCounter();
			timerPanel.setMax(10);
			timerPanel.setValue(0);
		}
		return timerPanel;
	}

	/**
	 * Moves to the results screen (stage 10): it registers the menu, back and score touch areas,
	 * resets the two result animations to step 0, computes the reward parts and adds their total
	 * to the coin limit.
	 */
	private void enterBattle() {
		SoundManager.stopAll();
		AudioManager2.playSound("10");
		Platform.clearTouchAreas();
		Platform.addTouchArea(GameScreen.getInstance().getMenuButton());
		Platform.addTouchArea(GameScreen.getInstance().getBackButton());
		if (scoreRect == null) {
			short bounds[] = spriteSet.getBounds(15, 6, 0, 0, 0, 0, 0);
			scoreRect = new TriStateTouch(bounds[0], bounds[1],
					bounds[2], bounds[3]);
		}
		Platform.addTouchArea(scoreRect);
		if (timerButtonB == null) {
			timerButtonB = new TileLayer(spriteSet);
			timerButtonB.setTileIndex(15);
			timerButtonB.setPhase(0);
		}
		timerButtonB.setStep(0);
		if (timerButton == null) {
			timerButton = new TileLayer(spriteSet);
			timerButton.setTileIndex(31);
			timerButton.setPhase(0);
		}
		timerButton.setStep(0);
		// A score above 1000 adds a tick to UnitCounter slot 0.
		if (score > 1000) {
			UnitCounter.addTick(0);
		}
		// Each chained assignment stores a reward in its own slot and adds it to slot 0; ranks 3,
		// 2 and 1 give scoreParts = {6, 3, 2, 1}.
		scoreParts[0] = 0;
		scoreParts[0] += scoreParts[1] = GameData.getScoreRank();
		scoreParts[0] += scoreParts[2] = GameData.getScoreTierReward();
		scoreParts[0] += scoreParts[3] = GameData.getLevelTierReward();
		GameData.setCoinLimit(GameData.getCoinLimit() + scoreParts[0]);
		// Both flags reset so stage 10 sends each star message at most once per results screen.
		scoreSaved = false;
		bestSaved = false;
		GameProgress.getInstance().unlockNext();
		// Resets the unit animation pool that stage 10 draws and updates.
		loadUnitSprites();
		stage = 10;
	}

	/**
	 * Moves to the ready-list screen (stage 11): it anchors the scroll bar, resets the list to its
	 * first entry and the slide timer to 0.
	 */
	private void enterStageIntro() {
		AudioManager2.playSound("6");
		Platform.clearTouchAreas();
		Platform.addTouchArea(GameScreen.getInstance().getBackButton());
		short anchor[] = spriteSet.getAnchor(16, 0, 1, 1, 0, 0, 0, 0, 0);
		GameScreen.getInstance().getScoreBar().setAnchor(anchor[0], anchor[1]);
		Platform.addTouchArea(GameScreen.getInstance().getScoreBar());
		GameScreen.getInstance().getScoreBar().setOffset(0);
		if (listScrollButton == null) {
			listScrollButton = new TileLayer(spriteSet);
			listScrollButton.setTileIndex(16);
		}
		listScrollButton.setPhase(0);
		listVisible = spriteSet.getPartCount(16, 0);
		listOffset = 0;
		getFlagTimer().setValue(0);
		// Posts one message with what = 3 per ready-queue entry, whose text is the id, a bar, and
		// entry id of string table 4.
		for (int i = 0; i < UnitCounter.getReadyQueue().size(); i++) {
			Integer id = (Integer) UnitCounter.getReadyQueue().elementAt(i);
			Message msg = new Message();
			msg.what = 3;
			msg.obj = (new StringBuilder()).append(id.intValue()).append("|")
					.append(spriteSet.getString(4, id.intValue())).toString();
			GameScreen.getInstance().midlet.messageHandler.sendMessage(msg);
		}
		stage = 11;
	}

	public static GameScene getInstance() {
		if (instance == null) {
			instance = new GameScene();
		}
		return instance;
	}

	/**
	 * A null page draws nothing. The box frame is sequence 12 part 0 when the page size is 0 and
	 * part 1 otherwise, and the same part gives the text origin and line step: row 2 goes at y =
	 * rects[1] + 2 * rects[3].
	 */
	private void drawTextBox(Graphics g, TextPage page) {
		if (page == null) {
		} else {
			short rects[];
			short anchors[];
			if (page.getPageSize() == 0) {
				spriteSet.paintSequence(g, 0, 0, null, 12, 0, 0, 0, 0);
				rects = spriteSet.getBounds(12, 0, 0, 0, 0, 0, 0);
				anchors = spriteSet.getAnchor(12, 0, 0, 0, 0, 0, 0, 0, 0);
			} else {
				spriteSet.paintSequence(g, 0, 0, null, 12, 1, 0, 0, 0);
				rects = spriteSet.getBounds(12, 1, 0, 0, 0, 0, 0);
				anchors = spriteSet.getAnchor(12, 1, 0, 0, 0, 0, 0, 0, 0);
			}
			String lines[] = page.getVisibleLines();
			g.setRgb(0, 0, 0);
			for (int row = 0; row < lines.length; row++) {
				g.drawString(lines[row], rects[0], rects[1] + rects[3] * row, 0);
			}

			// Overlays the page's index frame at the part's anchor.
			spriteSet.paintSequence(g, anchors[0], anchors[1], null, 12,
					page.getIndex(), 0, 0, 0);
		}
	}

	// Keeps the palette of a neighbouring unit that is showing out of the candidates
	private void removeUnit(int index) {
		// The left neighbour of index 0 is -1, which the lower range test rejects, so an edge unit
		// simply has one neighbour fewer.
		if (index >= 0 && index < saluteImages.length && unitList.contains(new Integer(index))) {
			resultsA.removeElement(unitSprites[index].getDefaultImage());
		}
	}

	private void drawHud(Graphics g) {
		hudSprite.render(g);
	}

	/**
	 * Only units listed in unitList are drawn; idle ones stay invisible.
	 */
	private void drawUnits(Graphics g) {
		for (int i = 0; i < unitList.size(); i++) {
			Integer index = (Integer) unitList.elementAt(i);
			unitSprites[index.intValue()].render(g);
		}
	}

	/**
	 * Pairs active enemy i with slot rectangle i; slots beyond the enemy count stay empty and
	 * enemies beyond the slot count are not drawn.
	 */
	private void drawSpecialUnits(Graphics g) {
		short rects[][] = spriteSet.getRectangles(11, 0, 3, 0, 0);
		for (int i = 0; i < rects.length; i++) {
			if (i < Enemy.getActiveEnemies().size()) {
				((Enemy) Enemy.getActiveEnemies().elementAt(i)).render(g,
						rects[i][0], rects[i][1]);
			}
		}
	}

	/**
	 * Frame per UnitManager screen is state Y * 2, plus one when finished; Y = 3 paints frame 6
	 * while running and frame 7 once done.
	 */
	private void drawCells(Graphics g) {
		short rects[][] = spriteSet.getRectangles(11, 0, 1, 0, 0);
		for (int i = 0; i < rects.length; i++) {
			if (i < tileSet.getCount()) {
				BattleStage testBattle = (BattleStage) tileSet.getScreen(i);
				int index = testBattle.getState().getY() * 2;
				if (testBattle.isFinished()) {
					index++;
				}
				spriteSet.paintSequence(g, rects[i][0], rects[i][1], null, 17,
						index, 0, 0, 0);
			}
		}
	}

	/**
	 * The second number is pending spawn rows plus live map units, so 4 rows still queued and 3
	 * units on the board show 7.
	 */
	private void drawPanels(Graphics g) {
		getTimerPanel().render(g);
		getTimerPanelB().render(g);
		short rects[][] = spriteSet.getRectangles(11, 0, 0, 0, 0);
		short bounds[] = spriteSet.getBounds(19, 0, 0, 0, 0, 0, 0);
		TextLayout.drawNumber(g, spriteSet, 0, score, rects[0][0], rects[0][1],
				bounds[2], 8);
		SpriteData set = spriteSet;
		int handle = 0;
		int value = spawnList.size();
		int unitCount = tileMap.size();
		TextLayout.drawNumber(g, set, handle, unitCount + value, rects[1][0],
				rects[1][1], bounds[2], 8);
	}

	/**
	 * The button tied to the active menu state is hidden here, since drawScreen blinks it itself;
	 * the third slot shows buttonRectB in state 0, buttonRectC in states 2 and 3 and nothing in
	 * state 1, where drawScreen paints buttonRectC.
	 */
	private void drawButtons(Graphics g) {
		short rects[][] = spriteSet.getRectangles(11, 0, 2, 0, 0);
		if (menuState != 3) {
			GameScreen.getInstance().drawButtonSprite(g, cursorCell, rects[0][0],
					rects[0][1], 12, -1, -1);
		}
		if (menuState != 2) {
			GameScreen.getInstance().drawButtonSprite(g, buttonRectA, rects[1][0],
					rects[1][1], 13, -1, -1);
		}
		if (menuState == 0) {
			GameScreen.getInstance().drawButtonSprite(g, buttonRectB, rects[2][0],
					rects[2][1], 10, -1, -1);
		} else if (menuState != 1) {
			GameScreen.getInstance().drawButtonSprite(g, buttonRectC, rects[2][0],
					rects[2][1], 7, -1, -1);
		}
	}

	private void resetCounters() {
		kills = 0;
		deaths = 0;
	}

	private MapLoader getMapLoader() {
		if (sprites == null) {
			sprites = new MapLoader();
		}
		return sprites;
	}

	/**
	 * Frees the scheduler, the map loader and the four level sprite sets and drops the board, so
	 * initStage must run again before play. mapGrid is dereferenced here, so initStage must have
	 * run since the last release.
	 */
	private void releaseResources() {
		TaskScheduler.getInstance().dispose();
		if (getMapLoader() != null) {
			getMapLoader().reset();
		}
		sprites = null;
		if (levelSprites != null) {
			for (int i = 0; i < levelSprites.length; i++) {
				if (levelSprites[i] != null) {
					levelSprites[i].release();
					levelSprites[i] = null;
				}
			}
		}
		levelSprites = null;
		spriteIndex = 0;
		mapGrid.clear();
		mapGrid = null;
		tileSet = null;
		tileMap = null;
		specialUnit = null;
		System.gc();
	}

	/**
	 * Swaps the stage palette images: level >> 1 picks the variant, 0 reloading spriteSet's own
	 * files and 1 or 2 loading /menu/day_1_ or day_2_ files, so level 3 loads day_1_0 to day_1_2
	 * into images 77 to 79.
	 */
	private void loadStageSprites() {
		int i;
		// Old images are dropped and collected before the new ones load, so both sets are not held
		// at once.
		for (i = 77; i <= 79; i++) {
			hudSprite.setImage(i, null);
			spriteSet.clearImage(i);
		}

		System.gc();
		// A variant above 2 falls to default and leaves the cleared images empty.
		switch (GameProgress.getInstance().getLevel() >> 1) {
		case 0:
			for (i = 77; i <= 79; i++) {
				hudSprite.setImage(i, Image.load(spriteSet.getFileName(i)));
			}

			break;

		case 1:
			for (i = 77; i <= 79; i++) {
				hudSprite.setImage(i, Image.load((new StringBuilder())
						.append("/menu/day_1_").append(i - 77).append(".pal")
						.toString()));
			}

			break;

		case 2:
			for (i = 77; i <= 79; i++) {
				hudSprite.setImage(i, Image.load((new StringBuilder())
						.append("/menu/day_2_").append(i - 77).append(".pal")
						.toString()));
			}

			break;

		default:
			break;
		}
		// The world selects a second image range, 80 to 83, 84 to 88 or 89 to 96, which gets the
		// same variant treatment under a dayN_ prefix; any other world changes no second range.
		switch (GameProgress.getInstance().getWorld()) {
		case 0:
			for (i = 80; i <= 83; i++) {
				hudSprite.setImage(i, null);
				spriteSet.clearImage(i);
			}

			System.gc();
			switch (GameProgress.getInstance().getLevel() >> 1) {
			case 0:
				for (i = 80; i <= 83; i++) {
					hudSprite.setImage(i, Image.load(spriteSet.getFileName(i)));
				}

				break;

			case 1:
				for (i = 80; i <= 83; i++) {
					hudSprite.setImage(i, Image.load((new StringBuilder())
							.append("/menu/day0_1_").append(i - 80)
							.append(".pal").toString()));
				}

				break;

			case 2:
				for (i = 80; i <= 83; i++) {
					hudSprite.setImage(i, Image.load((new StringBuilder())
							.append("/menu/day0_2_").append(i - 80)
							.append(".pal").toString()));
				}

				break;

			default:
				break;
			}
			break;

		case 1:
			for (i = 84; i <= 88; i++) {
				hudSprite.setImage(i, null);
				spriteSet.clearImage(i);
			}

			System.gc();
			switch (GameProgress.getInstance().getLevel() >> 1) {
			case 0:
				for (i = 84; i <= 88; i++) {
					hudSprite.setImage(i, Image.load(spriteSet.getFileName(i)));
				}

				break;

			case 1:
				for (i = 84; i <= 88; i++) {
					hudSprite.setImage(i, Image.load((new StringBuilder())
							.append("/menu/day1_1_").append(i - 84)
							.append(".pal").toString()));
				}

				break;

			case 2:
				for (i = 84; i <= 88; i++) {
					hudSprite.setImage(i, Image.load((new StringBuilder())
							.append("/menu/day1_2_").append(i - 84)
							.append(".pal").toString()));
				}

				break;

			default:
				break;
			}
			break;

		case 2:
			for (i = 89; i <= 96; i++) {
				hudSprite.setImage(i, null);
				spriteSet.clearImage(i);
			}

			System.gc();
			switch (GameProgress.getInstance().getLevel() >> 1) {
			case 0:
				for (i = 89; i <= 96; i++) {
					hudSprite.setImage(i, Image.load(spriteSet.getFileName(i)));
				}

				break;

			case 1:
				for (i = 89; i <= 96; i++) {
					hudSprite.setImage(i, Image.load((new StringBuilder())
							.append("/menu/day2_1_").append(i - 89)
							.append(".pal").toString()));
				}

				break;

			case 2:
				for (i = 89; i <= 96; i++) {
					hudSprite.setImage(i, Image.load((new StringBuilder())
							.append("/menu/day2_2_").append(i - 89)
							.append(".pal").toString()));
				}

				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the story text (stage 0) with one full-screen touch rect that taps through pages.
	 */
	private void loadMapView() {
		AudioManager2.playMusic("5");
		Platform.clearTouchAreas();
		if (fullScreenRect == null) {
			fullScreenRect = new TriStateTouch(0, 0, Platform.getScreenWidth(),
					Platform.getScreenHeight());
		}
		Platform.addTouchArea(fullScreenRect);
		short points[][] = spriteSet.getPoints(12, 0, 0);
		if (isBossStage) {
			// The boss text is entry 19 of table 1.
			pager = new TextPager(
					TextLayout.wrapText(spriteSet, 1, 19, points[0][2]));
		} else {
			// Table 7 holds a third of its strings per world, so with 54 strings, world 1 and
			// level 2 read entry 18 * 1 + 2 = 20, or 21 with the bonus; the division happens
			// before the multiply.
			pager = new TextPager(
					TextLayout.wrapText(
							spriteSet,
							7,
							(spriteSet.getStringCount(7)
									/ 3
									* GameProgress.getInstance().getWorld() + GameProgress
									.getInstance().getLevel())
									+ (hasBonus ? 1 : 0), points[0][2]));
		}
		// Lines per page are the integer quotient of the two point heights, such as 120 / 24 = 5.
		pager.setDisplayCount(points[1][3] / points[0][3]);
		stage = 0;
	}

	/**
	 * Resets the unit pool: all unitSprites become idle, and timerA restarts with maximum 4 so
	 * updateUnits starts a new unit every fourth call.
	 */
	private void loadUnitSprites() {
		unitList.removeAllElements();
		activeObjects.removeAllElements();
		timerA.setValue(0);
		timerA.setMax(4);
		// The unit layers are built once, one per rectangle of sequence 27, each placed at its
		// rectangle's corner.
		if (unitSprites == null) {
			short rects[][] = spriteSet.getRectangles(27, 0, 0, 0, 0);
			unitSprites = new TileLayer[rects.length];
			for (int i = 0; i < unitSprites.length; i++) {
				unitSprites[i] = new TileLayer(spriteSet);
				unitSprites[i].setOffset(rects[i][0], rects[i][1]);
				unitSprites[i].setTileIndex(26);
			}

		}
		for (int i = 0; i < unitSprites.length; i++) {
			activeObjects.addElement(new Integer(i));
		}

		if (saluteImages == null) {
			saluteImages = new Image[5];
			for (int i = 0; i < saluteImages.length; i++) {
				if (i == 0) {
					saluteImages[i] = spriteSet.getImage(104);
				} else if (i > 0 && i < 4) {
					saluteImages[i] = Image
							.load((new StringBuilder()).append("/menu/salute")
									.append(i).append(".pal").toString());
				} else {
					saluteImages[i] = spriteSet.getImage(105);
				}
			}

		}
	}

	/**
	 * Runs the stage-10 and stage-13 unit animations. Finished units return to the idle pool;
	 * then, on each fourth call, a random idle unit gets a random image from saluteImages that
	 * differs from its listed neighbours' default images.
	 */
	private void updateUnits() {
		// Walks backward so removing element i does not skip the next entry.
		for (int i = unitList.size() - 1; i >= 0; i--) {
			Integer id = (Integer) unitList.elementAt(i);
			unitSprites[id.intValue()].advance();
			if (unitSprites[id.intValue()].isFinished()) {
				unitList.removeElementAt(i);
				activeObjects.addElement(id);
			}
		}

		timerA.add(1);
		// With no idle unit, or before timerA fills, it returns without resetting timerA.
		if (activeObjects.size() <= 0) {
			return;
		}
		if (!timerA.isFull()) {
			return;
		}
		Integer unitIndex = (Integer) activeObjects.elementAt(MathUtils
				.randomInt(activeObjects.size()));
		resultsA.removeAllElements();
		for (int i = 0; i < saluteImages.length; i++) {
			resultsA.addElement(saluteImages[i]);
		}

		removeUnit(unitIndex.intValue() - 1);
		removeUnit(unitIndex.intValue() + 1);
		Image image = (Image) resultsA.elementAt(MathUtils
				.randomInt(resultsA.size()));
		// Image 105 selects phase 2 without replacing the image; any other candidate is set into
		// image slot 104 and plays phase 0 or 1 at random.
		if (image == spriteSet.getImage(105)) {
			unitSprites[unitIndex.intValue()].setPhase(2);
		} else {
			unitSprites[unitIndex.intValue()].setImage(104, image);
			unitSprites[unitIndex.intValue()].setPhase(MathUtils
					.randomInt(2) + 0);
		}
		activeObjects.removeElement(unitIndex);
		unitList.addElement(unitIndex);
		timerA.setValue(0);
	}

	/**
	 * Opens unit picking (stage 1): it registers the icon rects, the chosen-slot rects and the
	 * confirm buttons and binds each enemy to icon rect i. Enemy.getEnemies() must not have more
	 * entries than iconRects.
	 */
	private void loadBattleSprites() {
		Platform.clearTouchAreas();
		if (iconRects == null) {
			short rects[][] = spriteSet.getRectangles(13, 0, 0, 0, 0);
			iconRects = new TriStateTouch[rects.length];
			for (int i = 0; i < iconRects.length; i++) {
				iconRects[i] = new TriStateTouch(rects[i][0], rects[i][1],
						GameScreen.getInstance().images[14].getFirst(),
						GameScreen.getInstance().images[14].getSecond());
			}

		}
		for (int i = 0; i < iconRects.length; i++) {
			Platform.addTouchArea(iconRects[i]);
		}

		for (int i = 0; i < Enemy.getEnemies().size(); i++) {
			((Enemy) Enemy.getEnemies().elementAt(i))
					.setRenderer(iconRects[i]);
		}

		// cellRects is shared with loadMenuSprites and the stage-0 tutorial, so whichever runs
		// first builds it.
		if (cellRects == null) {
			short rects[][] = spriteSet.getRectangles(11, 0, 3, 0, 0);
			cellRects = new TriStateTouch[rects.length];
			for (int i = 0; i < cellRects.length; i++) {
				cellRects[i] = new TriStateTouch(rects[i][0], rects[i][1],
						GameScreen.getInstance().images[14].getFirst(),
						GameScreen.getInstance().images[14].getSecond());
			}

		}
		for (int i = 0; i < cellRects.length; i++) {
			Platform.addTouchArea(cellRects[i]);
		}

		if (buttonRects == null) {
			short points[][] = spriteSet.getPoints(13, 2, 0);
			buttonRects = new TriStateTouch[points.length];
			for (int i = 0; i < buttonRects.length; i++) {
				buttonRects[i] = new TriStateTouch(points[i][0], points[i][1],
						points[i][2], points[i][3]);
			}

		}
		for (int i = 0; i < buttonRects.length; i++) {
			Platform.addTouchArea(buttonRects[i]);
		}

		// Picking starts open; tick case 1 sets waveDone once every slot holds an enemy.
		waveDone = false;
		stage = 1;
	}

	/**
	 * Opens the play screen (stage 2): one touch rect per board cell at its screen position, the
	 * chosen-enemy slots and four buttons; menuState returns to 0.
	 */
	private void loadMenuSprites() {
		if (GameProgress.getInstance().isLastLevel()) {
			AudioManager2.playMusic("3");
		} else {
			AudioManager2.playMusic("2");
		}
		Platform.clearTouchAreas();
		gridRects = null;
		// Array.newInstance with these dimensions builds a [columns][rows] array, matching the
		// [x][y] indexing in tick.
		int dims[] = { mapGrid.getCellWidth(), mapGrid.getCellHeight() };
		gridRects = (TriStateTouch[][]) Array.newInstance(
				TriStateTouch.class, dims);
		for (int x = 0; x < mapGrid.getCellWidth(); x++) {
			for (int y = 0; y < mapGrid.getCellHeight(); y++) {
				gridRects[x][y] = new TriStateTouch(mapGrid.toScreenX(x),
						mapGrid.toScreenY(y), mapGrid.getSpacingX(),
						mapGrid.getSpacingY());
			}
		}

		for (int x = 0; x < gridRects.length; x++) {
			for (int y = 0; y < gridRects[x].length; y++) {
				if (gridRects[x][y] != null) {
					Platform.addTouchArea(gridRects[x][y]);
				}
			}
		}
		if (cellRects == null) {
			short rects[][] = spriteSet.getRectangles(11, 0, 3, 0, 0);
			cellRects = new TriStateTouch[rects.length];
			for (int i = 0; i < cellRects.length; i++) {
				cellRects[i] = new TriStateTouch(rects[i][0], rects[i][1],
						GameScreen.getInstance().images[14].getFirst(),
						GameScreen.getInstance().images[14].getSecond());
			}

		}
		for (int i = 0; i < cellRects.length; i++) {
			Platform.addTouchArea(cellRects[i]);
		}

		for (int i = 0; i < Enemy.getActiveEnemies().size(); i++) {
			((Enemy) Enemy.getActiveEnemies().elementAt(i))
					.setRenderer(cellRects[i]);
		}

		short rects[][] = spriteSet.getRectangles(11, 0, 2, 0, 0);
		if (cursorCell == null) {
			cursorCell = new TriStateTouch(rects[0][0], rects[0][1],
					GameScreen.getInstance().images[1].getFirst(),
					GameScreen.getInstance().images[1].getSecond());
		}
		Platform.addTouchArea(cursorCell);
		// buttonRectB and buttonRectC share the third button position; drawButtons shows one or
		// the other by menuState.
		if (buttonRectB == null) {
			buttonRectB = new TriStateTouch(rects[2][0], rects[2][1],
					GameScreen.getInstance().images[1].getFirst(),
					GameScreen.getInstance().images[1].getSecond());
		}
		Platform.addTouchArea(buttonRectB);
		if (buttonRectC == null) {
			buttonRectC = new TriStateTouch(rects[2][0], rects[2][1],
					GameScreen.getInstance().images[1].getFirst(),
					GameScreen.getInstance().images[1].getSecond());
		}
		Platform.addTouchArea(buttonRectC);
		if (buttonRectA == null) {
			buttonRectA = new TriStateTouch(rects[1][0], rects[1][1],
					GameScreen.getInstance().images[1].getFirst(),
					GameScreen.getInstance().images[1].getSecond());
		}
		Platform.addTouchArea(buttonRectA);
		Platform.addTouchArea(GameScreen.getInstance().getBackButton());
		menuState = 0;
		// Banner layer for wave warnings, reset to phase 0 each time play opens.
		if (confirmButton == null) {
			confirmButton = new TileLayer(spriteSet);
			confirmButton.setTileIndex(30);
		}
		confirmButton.setPhase(0);
		stage = 2;
	}

	private TileLayer getTimerPanel() {
		if (leftBanner == null) {
			leftBanner = new TileLayer(spriteSet);
			leftBanner.setTileIndex(11);
			leftBanner.setPhase(3);
			leftBanner.setLoop(true);
		}
		return leftBanner;
	}

	private TileLayer getTimerPanelB() {
		if (rightBanner == null) {
			rightBanner = new TileLayer(spriteSet);
			rightBanner.setTileIndex(11);
			rightBanner.setPhase(2);
			rightBanner.setLoop(true);
		}
		return rightBanner;
	}

	/**
	 * Changes apply only in stages 2 and 4 and are clamped to 0..9999: 9990 + 20 gives 9999 and 30
	 * - 50 gives 0.
	 */
	public final void addScore(int delta) {
		if (stage == 4 || stage == 2) {
			score = Math.max(0, Math.min(score + delta, 9999));
		}
	}

	public final void setSpriteSet(SpriteData spriteSet) {
		this.spriteSet = spriteSet;
	}

	/**
	 * Paints the current stage. Most play-related stages start with the same board layers, HUD,
	 * background, cells, panels, buttons and scheduler sprites, and add their own overlay.
	 */
	public final void draw(Graphics g) {
		switch (stage) {
		default:
			break;

		case 0:
			drawHud(g);
			backgroundSprite.render(g);
			drawCells(g);
			drawPanels(g);
			drawButtons(g);
			TaskScheduler.getInstance().render(g, 0, 0);
			drawSpecialUnits(g);
			// Stage 0 shows two pages of the pager at once.
			for (int i = 0; i < 2; i++) {
				drawTextBox(g, pager.getPage(i));
			}

			break;

		case 1: {
			drawHud(g);
			backgroundSprite.render(g);
			drawCells(g);
			drawPanels(g);
			drawButtons(g);
			TaskScheduler.getInstance().render(g, 0, 0);
			spriteSet.paintSequence(g, 0, 0, null, 13, 0, 0, 0, 0);
			short rects[][] = spriteSet.getRectangles(13, 0, 0, 0, 0);
			for (int i = 0; i < rects.length; i++) {
				if (i < Enemy.getEnemies().size()) {
					((Enemy) Enemy.getEnemies().elementAt(i)).render(g,
							rects[i][0], rects[i][1]);
				}
			}
			drawSpecialUnits(g);
			// Checks whether any chosen enemy has attack 2, which picks frame 2 instead of frame 3
			// of sequence 13 once picking is full.
			boolean anyRemaining = false;
			for (int i = 0; i < Enemy.getActiveEnemies().size(); i++) {
				if (((Enemy) Enemy.getActiveEnemies().elementAt(i)).getAttack() == 2) {
					anyRemaining = true;
					break;
				}
			}
			if (waveDone) {
				if (anyRemaining) {
					spriteSet.paintSequence(g, 0, 0, null, 13, 2, 0, 0, 0);
				} else {
					spriteSet.paintSequence(g, 0, 0, null, 13, 3, 0, 0, 0);
				}
			} else {
				spriteSet.paintSequence(g, 0, 0, null, 13, 1, 0, 0, 0);
			}
			break;
		}

		case 2:
			drawScreen(g);
			break;

		case 4:
			drawHud(g);
			backgroundSprite.render(g);
			drawCells(g);
			drawPanels(g);
			drawButtons(g);
			TaskScheduler.getInstance().render(g, 0, 0);
			if (showCursor) {
				GameScreen.getInstance().drawTiles(g);
			}
			if (showSelection) {
				getTimerButton().renderAt(g,
						mapGrid.toScreenX(selectedCell.getX()),
						mapGrid.toScreenY(selectedCell.getY()));
			}
			drawSpecialUnits(g);
			// The outline is five rectangles, each one pixel further out on every side.
			if (highlightRect != null) {
				highlightTimer++;
				if (highlightTimer % 10 > 5) {
					g.setRgb(255, 0, 0);
					for (int i = 0; i < 5; i++) {
						g.drawRect(highlightRect.getOriginX() - i, highlightRect.getOriginY() - i,
								highlightRect.getWidth() + i * 2,
								highlightRect.getHeight() + i * 2);
					}

				}
			}
			drawTextBox(g, pager.getPage(1));
			break;

		case 5:
			drawScreen(g);
			GameScreen.getInstance().drawTiles(g);
			spriteSet.paintSequence(g, 0, 0, null, 14, 0, 0, 0, 0);
			GameScreen.getInstance().drawSpriteList(g,
					spriteSet.getRectangles(0, 0, 0, 0, 0));
			GameScreen.getInstance().drawButtonSprite(
					g,
					GameScreen.getInstance().getBackButton(),
					GameScreen.getInstance().getBackButton()
							.getOriginX(),
					GameScreen.getInstance().getBackButton()
							.getOriginY(), 7, -1, -1);
			break;

		case 6:
			drawScreen(g);
			GameScreen.getInstance().drawTiles(g);
			spriteSet.paintSequence(g, 0, 0, null, 14, 1, 0, 0, 0);
			GameScreen.getInstance().drawSpriteList(g,
					spriteSet.getRectangles(0, 1, 0, 0, 0));
			GameScreen.getInstance().drawButtonSprite(
					g,
					GameScreen.getInstance().getBackButton(),
					GameScreen.getInstance().getBackButton()
							.getOriginX(),
					GameScreen.getInstance().getBackButton()
							.getOriginY(), 7, -1, -1);
			break;

		case 7:
			drawScreen(g);
			GameScreen.getInstance().drawTiles(g);
			spriteSet.paintSequence(g, 0, 0, null, 14, 2, 0, 0, 0);
			GameScreen.getInstance().drawSpriteList(g,
					spriteSet.getRectangles(0, 1, 0, 0, 0));
			GameScreen.getInstance().drawButtonSprite(
					g,
					GameScreen.getInstance().getBackButton(),
					GameScreen.getInstance().getBackButton()
							.getOriginX(),
					GameScreen.getInstance().getBackButton()
							.getOriginY(), 7, -1, -1);
			break;

		case 8:
			GameScreen.getInstance().drawMessageScreen(g);
			break;

		case 9:
			GameScreen.getInstance().drawOptionsScreen(g);
			break;

		// Results: the intro layer plays first, then two panels slide in with offset half-screen *
		// remaining^3 / max^3; with a 480 height, max 10 and 5 remaining the first panel is 240 *
		// 125 / 1000 = 30 pixels off.
		case 10: {
			drawHud(g);
			backgroundSprite.render(g);
			drawCells(g);
			drawPanels(g);
			drawButtons(g);
			TaskScheduler.getInstance().render(g, 0, 0);
			drawSpecialUnits(g);
			if (!timerButton.isFinished()) {
				timerButton.render(g);
			} else {
				int panelHalf = Platform.getScreenHeight() / 2 * IntMath.power(getFlagTimer().getRemaining(), 3)
						/ IntMath.power(getFlagTimer().getMax(), 3);
				spriteSet.paintSequence(g, 0, panelHalf, null, 11, 5, 0, 0, 0);
				panelHalf = Platform.getScreenHeight() * IntMath.power(getFlagTimer().getRemaining(), 3)
						/ IntMath.power(getFlagTimer().getMax(), 3);
				spriteSet.paintSequence(g, 0, -panelHalf, null, 15, 5, 0, 0, 0);
				GameScreen.getInstance().drawSpriteList(g,
						spriteSet.getRectangles(0, 0, 0, 0, -panelHalf));
				if (getFlagTimer().isFull()) {
					timerButtonB.render(g);
					short scoreCells[][] = spriteSet.getRectangles(15, 5, 0, 0, 0);
					short numberBounds[] = spriteSet.getBounds(19, 20, 0, 0, 0, 0, 0);
					// Frame count reveals rows one at a time: score with reward 1, then deaths
					// with reward 2, kills with reward 3, and finally the total with the cursor
					// sprite.
					if (timerButtonB.getFrameCount() > 0) {
						short scoreInfoBounds[] = spriteSet.getAnchor(15, 1, 0, 0, 0, 0, 0, 0, 0);
						spriteSet.paintSequence(g, 0, 0, null, 15, 1, 0, 0, 0);
						TextLayout.drawNumber(g, spriteSet, 20, getInstance().score,
								scoreCells[0][0], scoreInfoBounds[1], numberBounds[2], 8);
						TextLayout.drawNumber(g, spriteSet, 20, scoreParts[1], scoreCells[1][0],
								scoreInfoBounds[1], numberBounds[2], 8);
					}
					if (timerButtonB.getFrameCount() >= 2) {
						short scoreInfoBounds[] = spriteSet.getAnchor(15, 2, 0, 0, 0, 0, 0, 0, 0);
						spriteSet.paintSequence(g, 0, 0, null, 15, 2, 0, 0, 0);
						TextLayout.drawNumber(g, spriteSet, 20, deaths, scoreCells[0][0],
								scoreInfoBounds[1], numberBounds[2], 8);
						TextLayout.drawNumber(g, spriteSet, 20, scoreParts[2], scoreCells[1][0],
								scoreInfoBounds[1], numberBounds[2], 8);
					}
					if (timerButtonB.getFrameCount() >= 3) {
						short scoreInfoBounds[] = spriteSet.getAnchor(15, 3, 0, 0, 0, 0, 0, 0, 0);
						spriteSet.paintSequence(g, 0, 0, null, 15, 3, 0, 0, 0);
						TextLayout.drawNumber(g, spriteSet, 20, kills, scoreCells[0][0],
								scoreInfoBounds[1], numberBounds[2], 8);
						TextLayout.drawNumber(g, spriteSet, 20, scoreParts[3], scoreCells[1][0],
								scoreInfoBounds[1], numberBounds[2], 8);
					}
					if (timerButtonB.getFrameCount() >= 4) {
						short cellArea[][] = spriteSet.getRectangles(15, 4, 0, 0, 0);
						TextLayout.drawNumber(g, spriteSet, 20, scoreParts[0], cellArea[0][0],
								cellArea[0][1], numberBounds[2], 8);
						GameScreen.getInstance().getCursorSprite().renderAt(g, cellArea[1][0], cellArea[1][1]);
					}
					// When the row animation has finished, the exit frame and back button appear,
					// plus frame 6 when the midlet reports an active challenge.
					if (timerButtonB.isFinished()) {
						spriteSet.paintSequence(g, 0, 0, null, 15, 7, 0, 0, 0);
						if (GameScreen.getInstance().midlet.hasActiveChallenge()) {
							spriteSet.paintSequence(g, 0, 0, null, 15, 6, 0, 0, 0);
						}
						GameScreen.getInstance().drawButtonSprite(
								g,
								GameScreen.getInstance().getBackButton(),
								GameScreen.getInstance().getBackButton()
										.getOriginX(),
								GameScreen.getInstance().getBackButton()
										.getOriginY(), 9, -1, -1);
					}
				}
			}
			drawUnits(g);
			break;
		}

		// Ready list: the same cubic slide as stage 10, then up to listVisible names from the
		// ready queue starting at listOffset, moved by the slide offset.
		case 11: {
			drawHud(g);
			backgroundSprite.render(g);
			drawCells(g);
			drawPanels(g);
			drawButtons(g);
			TaskScheduler.getInstance().render(g, 0, 0);
			drawSpecialUnits(g);
			int panelHalf = Platform.getScreenHeight() / 2 * IntMath.power(getFlagTimer().getRemaining(), 3)
					/ IntMath.power(getFlagTimer().getMax(), 3);
			spriteSet.paintSequence(g, 0, panelHalf, null, 11, 5, 0, 0, 0);
			panelHalf = Platform.getScreenHeight() * IntMath.power(getFlagTimer().getRemaining(), 3)
					/ IntMath.power(getFlagTimer().getMax(), 3);
			spriteSet.paintSequence(g, 0, -panelHalf, null, 16, 0, 0, 0, 0);
			GameScreen.getInstance().drawSpriteList(g,
					spriteSet.getRectangles(0, 0, 0, 0, -panelHalf));
			g.setRgb(255, 0, 0);
			short listRects[][] = spriteSet.getRectangles(16, 0, 0, 0, 0);
			for (int i = 0; i < listVisible; i++) {
				if (listOffset + i < UnitCounter
						.getReadyQueue().size()) {
					Integer id = (Integer) UnitCounter.getReadyQueue()
							.elementAt(listOffset + i);
					g.drawString(spriteSet.getString(4, id.intValue()), listRects[i][0], listRects[i][1]
							- panelHalf, 17);
				}
			}

			if (getFlagTimer().isFull()) {
				short area[][] = spriteSet.getRectangles(16, 0, 1, 0, 0);
				// The scroll bar is drawn only when the queue is longer than the visible rows.
				if (UnitCounter.getReadyQueue().size() > listVisible) {
					spriteSet.paintSequence(g, area[1][0], area[1][1],
							null, 0, 3, 0, 0, 0);
					spriteSet.paintSequence(g, area[1][0],
							GameScreen.getInstance().getScoreBar().getOffset() + area[1][1],
							null, 0, 4, 0, 0, 0);
				}
				listScrollButton.renderAt(g, area[0][0], area[0][1]);
			}
			GameScreen.getInstance().drawButtonSprite(
					g,
					GameScreen.getInstance().getBackButton(),
					GameScreen.getInstance().getBackButton()
							.getOriginX(),
					GameScreen.getInstance().getBackButton()
							.getOriginY(), 9, -1, -1);
			break;
		}

		case 12:
			drawHud(g);
			backgroundSprite.render(g);
			drawCells(g);
			drawPanels(g);
			drawButtons(g);
			TaskScheduler.getInstance().render(g, 0, 0);
			drawSpecialUnits(g);
			menuButton.render(g);
			break;

		case 13: {
			drawHud(g);
			drawUnits(g);
			g.setRgb(255, 255, 255);
			if (textMode == 1) {
				short points[][] = spriteSet.getPoints(27, 0, 0);
				g.setClip(points[0][0], points[0][1], points[0][2], points[0][3]);
				for (int i = 0; i < textLinesA.length; i++) {
					int offY = (points[0][1] + points[0][3] + points[1][3] * i) - textScrollX;
					if (offY > points[0][1] + points[0][3]) {
						continue;
					}
					if (offY < points[0][1] - points[1][3]) {
						continue;
					}
					g.drawString(textLinesA[i], points[0][0], offY, 0);
				}

				g.setClip(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
				break;
			}
			if (textMode != 2) {
				break;
			}
			short points[][] = spriteSet.getPoints(27, 0, 0);
			g.setClip(points[0][0], points[0][1], points[0][2], points[0][3]);
			for (int i = 0; i < textLinesB.length; i++) {
				int offY = (points[0][1] + points[0][3] + points[1][3] * i) - textScrollY;
				// The lower cull is applied only while more than 200 pixels of scroll remain.
				if (scrollLimitX - textScrollY > 200
						&& offY > points[0][1] + points[0][3]) {
					continue;
				}
				if (offY < points[0][1] - points[1][3]) {
					continue;
				}
				String line = textLinesB[i];
				int spriteIndex = -1;
				// A line holding {n} paints frame n of sequence 27 centred instead of text, so {3}
				// shows frame 3; Integer.parseInt throws on a non-numeric value between the
				// braces.
				int start = line.indexOf("{");
				if (start < 0) {
					spriteIndex = -1;
				} else {
					int end = line.indexOf("}");
					if (end < 0) {
						spriteIndex = -1;
					} else {
						spriteIndex = Integer.parseInt(line.substring(start + 1, end));
					}
				}
				if (spriteIndex >= 0) {
					spriteSet.paintSequence(g, points[0][0] + points[0][2] / 2, offY, null, 27,
							spriteIndex, 0, 0, 0);
					continue;
				}
				line = textLinesB[i];
				// A leading # is stripped and the rest drawn in red.
				if (line.startsWith("#")) {
					line = line.substring(1);
					g.setRgb(255, 0, 0);
				} else {
					g.setRgb(255, 255, 255);
				}
				g.drawString(line, points[0][0] + points[0][2] / 2, offY, 17);
			}

			g.setClip(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
			break;
		}
		}
	}

	/**
	 * Returns the same mutable Vec2 each time, not a copy.
	 */
	public final Vec2 getMapData() {
		return mapPosition;
	}

	/**
	 * Valid for indices 0 to 3 after initStage; the set is loaded from demoPaths on first request
	 * and reused.
	 */
	public final SpriteData getSpriteSet(int index) {
		if (!levelSprites[index].isLoaded()) {
			levelSprites[index].load(demoPaths[index]);
		}
		return levelSprites[index];
	}

	/**
	 * Board view for stage 2 and the menu stages. In menu state 1 it shows the cursor over
	 * highlightCell; in states 2 and 3 it blinks the active button and marks the actors a tap can
	 * act on.
	 */
	public final void drawScreen(Graphics g) {
		drawHud(g);
		backgroundSprite.render(g);
		drawCells(g);
		drawPanels(g);
		drawButtons(g);
		TaskScheduler.getInstance().render(g, 0, 0);
		if (menuState == 1) {
			GameScreen.getInstance().drawTiles(g);
			short rects[][] = spriteSet.getRectangles(11, 0, 2, 0, 0);
			GameScreen.getInstance().drawButtonSprite(g, buttonRectC, rects[2][0],
					rects[2][1], 7, -1, -1);
			getTimerButton().renderAt(g, mapGrid.toScreenX(highlightCell.getX()),
					mapGrid.toScreenY(highlightCell.getY()));
		}
		drawSpecialUnits(g);
		if (menuState == 2 || menuState == 3) {
			GameScreen.getInstance().drawTiles(g);
			short rects[][] = spriteSet.getRectangles(11, 0, 2, 0, 0);
			// blinkCounter steps 1, 2, 3, 0 and the button shows at 0 and 1, half of all frames.
			if (menuState == 3 && (blinkCounter = ++blinkCounter % 4) < 2) {
				GameScreen.getInstance().drawButtonSprite(g, cursorCell, rects[0][0],
						rects[0][1], 12, -1, -1);
			}
			if (menuState == 2 && (blinkCounter = ++blinkCounter % 4) < 2) {
				GameScreen.getInstance().drawButtonSprite(g, buttonRectA, rects[1][0],
						rects[1][1], 13, -1, -1);
			}
			rects = spriteSet.getRectangles(11, 0, 2, 0, 0);
			GameScreen.getInstance().drawButtonSprite(g, buttonRectC, rects[2][0],
					rects[2][1], 7, -1, -1);
			if (menuState == 2) {
				for (int x = 0; x < mapGrid.getCellWidth(); x++) {
					// Vec2.ORIGIN is reused as a scratch position; a null cell ends the scan of
					// that column.
					Vec2.ORIGIN.setX(x);
					for (int y = 0; y < mapGrid.getCellHeight(); y++) {
						Vec2.ORIGIN.setY(y);
						Cell cell = mapGrid.getCell(Vec2.ORIGIN);
						if (cell == null) {
							break;
						}
						Actor role = cell.getActor();
						if (role != null && role.canAct()) {
							role.drawActor(g, 0, 0);
						}
					}
				}
			} else {
				// Controllers are marked only while some attacker is unfinished, since a tap in
				// state 3 needs a free attacker.
				boolean phaseActive = false;
				for (int i = 0; i < attackers.size(); i++) {
					if (((TurnListener) attackers.elementAt(i)).isFinished()) {
						continue;
					}
					phaseActive = true;
					break;
				}

				if (phaseActive) {
					for (int x = 0; x < mapGrid.getCellWidth(); x++) {
						Vec2.ORIGIN.setX(x);
						for (int y = 0; y < mapGrid.getCellHeight(); y++) {
							Vec2.ORIGIN.setY(y);
							Cell cell = mapGrid.getCell(Vec2.ORIGIN);
							if (cell == null) {
								break;
							}
							Actor role = cell.getActor();
							if (role instanceof ControllerHolder) {
								TurnControl controller = ((ControllerHolder) role).getController();
								if (!controller.isActive() && controller.canExecute()) {
									role.drawActor(g, 0, 0);
								}
							}
						}
					}

				}
			}
		}
		confirmButton.render(g);
	}

	public final Board getMapGrid() {
		return mapGrid;
	}

	/**
	 * Each death also adds a tick to UnitCounter slot 4.
	 */
	public final void addDeath() {
		deaths++;
		UnitCounter.addTick(4);
	}

	public final int getDeaths() {
		return deaths;
	}

	public final void addKill() {
		kills++;
	}

	public final int getKills() {
		return kills;
	}

	/**
	 * Builds a stage from /map/demo_(stage + 1).gms, so stage 0 reads demo_1.gms. It must run
	 * before initBattle, which reads the spawn rows it collects, and it needs spriteSet set for
	 * the HUD layer.
	 */
	public final void initStage() {
		levelSprites = new SpriteData[demoPaths.length];
		for (int i = 0; i < levelSprites.length; i++) {
			levelSprites[i] = new SpriteData();
		}
		hudSprite = new TileLayer(spriteSet);
		spawnList.removeAllElements();
		getMapLoader().load((new StringBuilder()).append("/map/demo_")
				.append(GameProgress.getInstance().getStage() + 1)
				.append(".gms").toString());
		hudSprite.setTileIndex(GameProgress.getInstance().getWorld() + 23);
		hudSprite.setPhase(GameProgress.getInstance().getLevel() >> 1);
		mapGrid = new Board();
		tileSet = new UnitManager();
		tileMap = new UnitFactory();
		// Two stages share each levelTable row: stages 0 and 1 use row 0, stages 16 and 17 row 8.
		int index = GameProgress.getInstance().getStage() / 2;
		mapGrid.setCellSize(new IntPair(levelTable[index][3],
				levelTable[index][4]));
		mapGrid.setSpacing(new IntPair(levelTable[index][2],
				levelTable[index][2]));
		mapGrid.setOrigin(new Vec2(levelTable[index][0],
				levelTable[index][1]));
		Vec2 pos = new Vec2();
		int layer = getMapLoader().indexOfShortLayer();
		for (int x = 0; x < mapGrid.getCellWidth(); x++) {
			for (int y = 0; y < mapGrid.getCellHeight(); y++) {
				// Only tiles of value 1 in the short layer become cells; their high value picks
				// the content, 0 an EmptyPageRule, 1 a Turret(1) and 2 a Turret(0), and any other
				// value leaves the cell empty.
				if (getMapLoader().getTile(x, y, layer) == 1) {
					int height = getMapLoader().getTileHigh(x, y, layer);
					pos.setX(x);
					pos.setY(y);
					Turret barrier;
					switch (height) {
						default:
						break;

						case 0:
						mapGrid.placeCell(pos, new EmptyPageRule());
						break;

						case 1:
						barrier = new Turret(1);
						mapGrid.placeCell(pos, barrier);
						break;

						case 2:
						barrier = new Turret(0);
						mapGrid.placeCell(pos, barrier);
						break;
					}
				}
			}

		}
		resetCounters();
		int intLayer[][] = getMapLoader().getIntGrid(
				getMapLoader().indexOfIntLayer());
		for (int i = 0; i < intLayer.length; i++) {
			switch (intLayer[i][0]) {
				default:
				break;

				case 0:
				spawnList.addElement(intLayer[i]);
				break;
			}
		}

		attackers.removeAllElements();
		// Opens the first costs[stage] slots in slotOrder; a screen is kept as an attacker only if
		// it is a TurnListener and either flag 20 is unlocked or it is a ShieldStage.
		for (int i = 0; i < UnitManager.costs[GameProgress
				.getInstance().getStage()]; i++) {
			Screen screen = tileSet
					.openScreen(UnitManager.slotOrder[i]);
			if ((screen instanceof TurnListener)
					&& (GameData.isUnlocked(20) || (screen instanceof ShieldStage))) {
				attackers.addElement(screen);
			}
		}

		spawnCount = spawnList.size();
		// hudSprite is set above, so the palette swap can write into it.
		loadStageSprites();
		for (int i = 0; i < demoPaths.length; i++) {
			getSpriteSet(i);
		}
	}

	/**
	 * Stage 2 goes to the pause menu; stages 5 to 12 leave sound alone, and every other stage
	 * resumes the last sound.
	 */
	public final void update() {
		if (stage == 2) {
			startMenu();
		} else if (stage == 5 || stage == 6 || stage == 7 || stage == 8
				|| stage == 9) {
		} else if (stage != 12 && stage != 10 && stage != 11) {
			SoundManager.resumeLast();
		}
	}

	/**
	 * Starts play of a stage built by initStage: score begins at 100, or 150 when UnitCounter slot
	 * 0 is full, and maxWave becomes the highest wave number in the spawn rows.
	 */
	public final void initBattle() {
		TaskScheduler.getInstance().resume();
		UnitCounter.clearTicks();
		GameProgress.getInstance();
		score = 100;
		if (UnitCounter.isFull(0)) {
			score = 150;
		}
		if (backgroundSprite == null) {
			backgroundSprite = new TileLayer(spriteSet);
			backgroundSprite.setTileIndex(11);
			backgroundSprite.setPhase(0);
		}
		waveIndex = 0;
		maxWave = 0;
		waveFlagA = -1;
		waveFlagB = -1;
		// With no spawn rows maxWave stays 0.
		for (int i = spawnList.size() - 1; i >= 0; i--) {
			int row_a[] = (int[]) spawnList.elementAt(i);
			maxWave = Math.max(maxWave, row_a[5]);
		}

		GameProgress.getInstance().updateUnlock();
		hasBonus = false;
		isBossStage = false;
		Enemy.refreshEnemies();
		getFlagTimer().setValue(0);
		loadMapView();
	}

	public final int getScore() {
		return score;
	}

	/**
	 * Per-frame input and logic for the current stage; most branches end by calling a load or
	 * enter method that replaces the touch areas and sets the next stage.
	 */
	public final void tick() {
		switch (stage) {
		case 0:
			// Each full-screen tap advances a page; the last page decides the exit: boss exit,
			// stage-13 ending, bonus exit, tutorial, picking or play.
			if (fullScreenRect.isStateOne()) {
				if (pager.isLastPage()) {
					if (isBossStage) {
						releaseResources();
						GameProgress.getInstance().save();
						// Without purchase 0 and without checkWithPaused(0) the result is 6;
						// otherwise pending action 2 and result 8.
						if (!BillingManager.isPurchased(0) && !GameScreen.checkWithPaused(0)) {
							GameScreen.getInstance().enterResult(6);
							break;
						}
						GameScreen.getInstance().setPendingAction(2);
						GameScreen.getInstance().enterResult(8);
						break;
					}
					if (hasBonus) {
						// consumeCompletion decides between the stage-13 ending and the plain exit
						// with pending action 1.
						if (GameProgress.getInstance().consumeCompletion()) {
							GameProgress.getInstance().save();
							Platform.clearTouchAreas();
							loadUnitSprites();
							timerB.setMax(50);
							short points[][] = spriteSet.getPoints(27, 0, 0);
							if (textLinesA == null) {
								textLinesA = TextLayout.wrapText(spriteSet, 2, 1, points[1][2]);
							}
							if (textLinesB == null) {
								textLinesB = TextLayout.wrapText(spriteSet, 1, 2, points[1][2]);
							}
							// Each scroll end is box height plus line count times line step; with
							// height 200, step 20, 10 A lines and 30 B lines, scrollLimitY = 400
							// and scrollLimitX = 200 + 600 - 100 = 700.
							scrollLimitY = points[0][3] + textLinesA.length * points[1][3];
							scrollLimitX = points[0][3] + textLinesB.length * points[1][3] - points[0][3] / 2;
							textScrollY = 0;
							textScrollX = 0;
							textMode = 0;
							stage = 13;
							break;
						}
						releaseResources();
						GameProgress.getInstance().save();
						GameScreen.getInstance().setPendingAction(1);
						GameScreen.getInstance().enterResult(8);
						break;
					}
					// Tutorial text exists only where tutorialPages holds an entry of 0 or more
					// for the stage.
					if (GameProgress.getInstance().getAdvanceReady()
							&& tutorialPages[GameProgress.getInstance().getStage()] >= 0) {
						Platform.clearTouchAreas();
						Platform.addTouchArea(fullScreenRect);
						// On stage 0 the tutorial registers cells and buttons directly, so the
						// rects they need are built here, before loadMenuSprites has ever run.
						if (GameProgress.getInstance().getStage() == 0) {
							selectedCell = new Vec2(0, 1);
							if (tutorialCellRect == null) {
								tutorialCellRect = new TriStateTouch(mapGrid.toScreenX(0),
										mapGrid.toScreenY(1), mapGrid.getSpacingX(),
										mapGrid.getSpacingY());
							}
							if (cellRects == null) {
								short rects[][] = spriteSet.getRectangles(11, 0, 3, 0, 0);
								cellRects = new TriStateTouch[rects.length];
								for (int i = 0; i < cellRects.length; i++) {
									cellRects[i] = new TriStateTouch(rects[i][0], rects[i][1],
											GameScreen.getInstance().images[14].getFirst(),
											GameScreen.getInstance().images[14].getSecond());
								}
							}
							for (int i = 0; i < Enemy.getActiveEnemies().size(); i++) {
								((Enemy) Enemy.getActiveEnemies().elementAt(i))
										.setRenderer(cellRects[i]);
							}
							short rects[][] = spriteSet.getRectangles(11, 0, 2, 0, 0);
							if (cursorCell == null) {
								cursorCell = new TriStateTouch(rects[0][0], rects[0][1],
										GameScreen.getInstance().images[1].getFirst(),
										GameScreen.getInstance().images[1].getSecond());
							}
							if (buttonRectA == null) {
								buttonRectA = new TriStateTouch(rects[1][0], rects[1][1],
										GameScreen.getInstance().images[1].getFirst(),
										GameScreen.getInstance().images[1].getSecond());
							}
						}
						short points[][] = spriteSet.getPoints(12, 0, 0);
						pager = new TextPager(TextLayout.wrapText(spriteSet, 9,
								tutorialPages[GameProgress.getInstance().getStage()], points[0][2]));
						pager.setDisplayCount(points[1][3] / points[0][3]);
						stage = 4;
						break;
					}
					// With no chosen enemies the player picks first; otherwise play opens
					// directly.
					if (Enemy.getActiveEnemies().size() == 0) {
						loadBattleSprites();
						break;
					}
					loadMenuSprites();
					break;
				}
				pager.advance();
			}
			break;

		case 1:
			// With picking full, button 0 starts play and button 1 clears all choices and reopens
			// picking.
			if (waveDone) {
				for (int i = 0; i < buttonRects.length; i++) {
					if (buttonRects[i].isStateOne()) {
						switch (i) {
						case 0:
							loadMenuSprites();
							return;
						case 1:
							waveDone = false;
							Enemy.getActiveEnemies().removeAllElements();
							return;
						default:
							return;
						}
					}
				}
				break;
			}
			for (int i = 0; i < Enemy.getEnemies().size(); i++) {
				Enemy enemy = (Enemy) Enemy.getEnemies().elementAt(i);
				// A released icon adds one Enemy with that attack, paused and bound to the next
				// slot, unless one with the same attack is already chosen; only the first released
				// icon counts per tick.
				if (enemy.getRenderer().isStateThree()) {
					int j;
					// look for an already chosen entry of the same kind
					for (j = 0; j < Enemy.getActiveEnemies().size()
							&& ((Enemy) Enemy.getActiveEnemies().elementAt(j)).getAttack() != enemy.getAttack(); j++) {
					}
					if (j == Enemy.getActiveEnemies().size()) {
						Enemy added = new Enemy();
						added.setAttack(enemy.getAttack());
						added.pause();
						Enemy.getActiveEnemies().addElement(added);
						added.setRenderer(cellRects[Enemy.getActiveEnemies().size() - 1]);
					}
					break;
				}
			}
			for (int i = 0; i < Enemy.getActiveEnemies().size(); i++) {
				// A released slot removes its enemy, and the rebinding below shifts the others
				// down so slots stay packed from 0.
				if (((Enemy) Enemy.getActiveEnemies().elementAt(i)).getRenderer().isStateThree()) {
					Enemy.getActiveEnemies().removeElementAt(i);
					break;
				}
			}
			for (int i = 0; i < Enemy.getActiveEnemies().size(); i++) {
				((Enemy) Enemy.getActiveEnemies().elementAt(i)).setRenderer(cellRects[i]);
			}
			// Picking is complete when every slot rect holds an enemy.
			if (Enemy.getActiveEnemies().size() == cellRects.length) {
				waveDone = true;
			}
			break;

		case 2: {
			// Deploy state: a released chosen enemy is tried on highlightCell and a success
			// returns to idle; a released empty cell moves the highlight.
			if (menuState == 1) {
				getTimerButton().advance();
				for (int i = 0; i < Enemy.getActiveEnemies().size(); i++) {
					Enemy enemy = (Enemy) Enemy.getActiveEnemies().elementAt(i);
					if (!enemy.getRenderer().isStateThree()) {
						continue;
					}
					if (tileSet.tryDeploy(enemy, mapGrid.getCell(highlightCell))) {
						menuState = 0;
					}
					break;
				}
				for (int x = 0; x < gridRects.length; x++) {
					for (int y = 0; y < gridRects[x].length; y++) {
						if (gridRects[x][y] == null || !gridRects[x][y].isStateThree()) {
							continue;
						}
						Vec2.ORIGIN.setX(x);
						Vec2.ORIGIN.setY(y);
						Cell cell = mapGrid.getCell(Vec2.ORIGIN);
						if (cell != null && cell.getActor() == null) {
							highlightCell.copyFrom(Vec2.ORIGIN);
						}
						break;
					}
				}
				if (buttonRectC.isStateThree()) {
					menuState = 0;
				}
				break;
			}
			// Attack state: a released cell whose controller is idle and executable starts the
			// first unfinished attacker on it.
			if (menuState == 3) {
				for (int x = 0; x < gridRects.length; x++) {
					for (int y = 0; y < gridRects[x].length; y++) {
						if (gridRects[x][y] == null || !gridRects[x][y].isStateThree()) {
							continue;
						}
						highlightCell.setX(x);
						highlightCell.setY(y);
						Cell cell = mapGrid.getCell(highlightCell);
						if (cell != null) {
							Actor role = cell.getActor();
							if (role instanceof ControllerHolder) {
								TurnControl controller = ((ControllerHolder) role).getController();
								if (!controller.isActive() && controller.canExecute()) {
									for (int n = 0; n < attackers.size(); n++) {
										TurnListener attacker = (TurnListener) attackers.elementAt(n);
										if (!attacker.isFinished()) {
											attacker.start(controller);
											attacker.update();
											menuState = 0;
											break;
										}
									}
								}
							}
						}
						break;
					}
				}
				if (buttonRectC.isStateThree()) {
					menuState = 0;
				}
				break;
			}
			// Remove state: a released cell with an acting actor refunds half its move range, 30
			// giving 15, and kills its timer.
			if (menuState == 2) {
				for (int x = 0; x < gridRects.length; x++) {
					for (int y = 0; y < gridRects[x].length; y++) {
						if (gridRects[x][y] == null || !gridRects[x][y].isStateThree()) {
							continue;
						}
						highlightCell.setX(x);
						highlightCell.setY(y);
						Cell cell = mapGrid.getCell(highlightCell);
						if (cell != null) {
							Actor role = cell.getActor();
							if (role != null && role.canAct()) {
								getInstance().addScore(role.getUnit().getMoveRange() / 2);
								role.getTimer().kill();
								menuState = 0;
							}
						}
						break;
					}
				}
				if (buttonRectC.isStateThree()) {
					menuState = 0;
				}
				break;
			}
			// Idle state: a free cell enters deploy, the cursor button enters attack if any
			// attacker is unfinished, buttonRectA enters remove and buttonRectB opens the pause
			// menu.
			getTimerPanel().advance();
			getTimerPanelB().advance();
			for (int x = 0; x < gridRects.length; x++) {
				for (int y = 0; y < gridRects[x].length; y++) {
					if (gridRects[x][y] == null || !gridRects[x][y].isStateThree()) {
						continue;
					}
					highlightCell.setX(x);
					highlightCell.setY(y);
					Cell cell = mapGrid.getCell(highlightCell);
					if (cell != null && cell.getActor() == null) {
						menuState = 1;
					}
					break;
				}
			}
			if (cursorCell.isStateThree()) {
				boolean phaseActive = false;
				for (int i = 0; i < attackers.size(); i++) {
					if (((TurnListener) attackers.elementAt(i)).isFinished()) {
						continue;
					}
					phaseActive = true;
					break;
				}
				if (phaseActive) {
					menuState = 3;
				}
			}
			if (buttonRectA.isStateThree()) {
				menuState = 2;
			}
			if (buttonRectB.isStateThree()) {
				startMenu();
			}
			// Rows of the current wave either spawn when their countdown is 0 or count down;
			// waveCleared stays true only when no row of this wave is left.
			boolean waveCleared = true;
			for (int i = spawnList.size() - 1; i >= 0; i--) {
				int row[] = (int[]) spawnList.elementAt(i);
				if (row[5] == waveIndex) {
					if (row[4] == 0) {
						Sprite entity = tileMap.spawn(row[3], row[1] + mapGrid.getOriginX(),
								row[2] + mapGrid.getOriginY());
						spawnList.removeElementAt(i);
						if (entity instanceof ShooterActor) {
							((ShooterActor) entity).selectPhase(waveIndex);
						} else if (entity instanceof SplitActor) {
							((SplitActor) entity).selectPhase(waveIndex);
						} else if (entity instanceof MageActor) {
							// The boss MageActor is held apart and never enters liveEntities, so the
							// waves keep advancing while it lives. Its death ends the stage
							// further down.
							specialUnit = (MageActor) entity;
							waveCleared = false;
							continue;
						}
						// The contains check keeps a sprite from being listed twice.
						if (!liveEntities.contains(entity)) {
							liveEntities.addElement(entity);
						}
						waveCleared = false;
					} else {
						row[4]--;
						// A countdown below 10 arms banner B the first time, and banner A when
						// this is the last wave; a row at 12 arms them two ticks later and spawns
						// ten ticks after that.
						if (row[4] < 10) {
							if (waveFlagB == -1) {
								waveFlagB = 0;
							}
							if (waveFlagA == -1 && waveIndex == maxWave) {
								waveFlagA = 0;
							}
						}
						waveCleared = false;
					}
				}
			}
			for (int i = liveEntities.size() - 1; i >= 0; i--) {
				Sprite entity = (Sprite) liveEntities.elementAt(i);
				if (!tileMap.containsNode(entity)) {
					liveEntities.removeElement(entity);
				}
			}
			// The wave advances only after its rows are spawned and all its sprites have left
			// tileMap.
			if (waveCleared && liveEntities.size() == 0) {
				liveEntities.removeAllElements();
				waveIndex++;
			}
			// Banner A wins over B; each plays sound 7 once, runs its confirmButton phase until
			// finished, then returns the button to phase 0 and marks itself done.
			if (waveFlagA == 0) {
				if (confirmButton.getPhase() != 2) {
					AudioManager2.playSound("7");
					confirmButton.setPhase(2);
				} else if (confirmButton.isFinished()) {
					confirmButton.setPhase(0);
					waveFlagA = 1;
				} else {
					confirmButton.advance();
				}
			} else if (waveFlagB == 0) {
				if (confirmButton.getPhase() != 1) {
					AudioManager2.playSound("7");
					confirmButton.setPhase(1);
				} else if (confirmButton.isFinished()) {
					confirmButton.setPhase(0);
					waveFlagB = 1;
				} else {
					confirmButton.advance();
				}
			}
			TaskScheduler.getInstance().resume();
			// While the boss lives, the empty-board test is skipped; its removal, or an empty
			// spawn list and map, opens the results.
			if (specialUnit != null && !tileMap.containsNode(specialUnit)) {
				enterBattle();
			} else if (spawnList.size() + tileMap.size() == 0) {
				enterBattle();
			}
			break;
		}

		case 4:
			TaskScheduler.getInstance().resume();
			// Each interactive step limits touch to one rect and outlines it; a finished action
			// returns to step 0, restores the full-screen rect and turns the page.
			switch (tutorialStep) {
			case 0:
				// On stage 0, reaching the end of pager pages 0, 1, 3, 4 or 5 starts steps 1, 2,
				// 4, 5 or 7.
				if (GameProgress.getInstance().getStage() == 0 && pager.currentPage().isLastPage()) {
					if (pager.getIndex() == 0) {
						tutorialStep = 1;
						Platform.clearTouchAreas();
						Platform.addTouchArea(tutorialCellRect);
						highlightRect = tutorialCellRect;
						break;
					}
					if (pager.getIndex() == 1) {
						tutorialStep = 2;
						Platform.clearTouchAreas();
						Platform.addTouchArea(cellRects[0]);
						highlightRect = cellRects[0];
						break;
					}
					if (pager.getIndex() == 3) {
						tutorialStep = 4;
						Platform.clearTouchAreas();
						Platform.addTouchArea(cursorCell);
						highlightRect = cursorCell;
						break;
					}
					if (pager.getIndex() == 4) {
						tutorialStep = 5;
						Platform.clearTouchAreas();
						Platform.addTouchArea(tutorialCellRect);
						highlightRect = tutorialCellRect;
						break;
					}
					if (pager.getIndex() == 5) {
						tutorialStep = 7;
						Platform.clearTouchAreas();
						Platform.addTouchArea(buttonRectA);
						highlightRect = buttonRectA;
						break;
					}
				}
				if (fullScreenRect.isStateOne()) {
					// The last tutorial page restarts counters and score as initBattle does, then
					// opens picking or play.
					if (pager.isLastPage()) {
						resetCounters();
						UnitCounter.clearTicks();
						GameProgress.getInstance();
						score = 100;
						if (UnitCounter.isFull(0)) {
							score = 150;
						}
						if (Enemy.getActiveEnemies().size() == 0) {
							loadBattleSprites();
							break;
						}
						loadMenuSprites();
						break;
					}
					pager.advance();
				}
				break;
			case 1:
				if (tutorialCellRect.isStateOne()) {
					tutorialStep = 0;
					Platform.clearTouchAreas();
					Platform.addTouchArea(fullScreenRect);
					pager.advance();
					highlightRect = null;
					showCursor = true;
					showSelection = true;
				}
				break;
			case 2: {
				// Enemy 0 is the first active enemy; its release deploys it on the tutorial cell.
				targetCell = mapGrid.getCell(selectedCell);
				Enemy enemy = (Enemy) Enemy.getActiveEnemies().elementAt(0);
				if (enemy.getRenderer().isStateThree() && tileSet.tryDeploy(enemy, targetCell)) {
					tutorialStep = 3;
					Platform.clearTouchAreas();
					highlightRect = null;
					showCursor = false;
					showSelection = false;
				}
				break;
			}
			case 3:
				// The actor deployed in step 2 must be a ProgressActor. Its health is set to half the
				// maximum (for example 50 of 100), so the repair of steps 5 and 6 has something to
				// mend, and resetCounter stops its score income until its next pause.
				currentTower = (ProgressActor) targetCell.getActor();
				if (currentTower != null && currentTower.canAct()) {
					currentTower.getView().getBody()
							.setValue(currentTower.getView().getBody().getMax() >> 1);
					currentTower.resetCounter();
					tutorialStep = 0;
					Platform.clearTouchAreas();
					Platform.addTouchArea(fullScreenRect);
					pager.advance();
				}
				break;
			case 4:
				if (cursorCell.isStateThree()) {
					tutorialStep = 0;
					Platform.clearTouchAreas();
					Platform.addTouchArea(fullScreenRect);
					pager.advance();
					highlightRect = null;
				}
				break;
			case 5:
				if (tutorialCellRect.isStateOne()) {
					// Releasing the cell starts the first unfinished attacker on the tower, then
					// step 6 waits for the repair.
					TurnControl controller = currentTower.getController();
					if (!controller.isActive() && controller.canExecute()) {
						for (int n = 0; n < attackers.size(); n++) {
							TurnListener attacker = (TurnListener) attackers.elementAt(n);
							if (!attacker.isFinished()) {
								attacker.start(controller);
								attacker.update();
								break;
							}
						}
					}
					tutorialStep = 6;
					Platform.clearTouchAreas();
					highlightRect = null;
				}
				break;
			case 6:
				// Step 6 ends once the tower's body counter is full again.
				if (currentTower.getView().getBody().isFull()) {
					tutorialStep = 0;
					Platform.clearTouchAreas();
					Platform.addTouchArea(fullScreenRect);
					pager.advance();
				}
				break;
			case 7:
				if (buttonRectA.isStateThree()) {
					tutorialStep = 8;
					Platform.clearTouchAreas();
					Platform.addTouchArea(tutorialCellRect);
					highlightRect = tutorialCellRect;
				}
				break;
			case 8:
				if (tutorialCellRect.isStateOne()) {
					tutorialStep = 0;
					Platform.clearTouchAreas();
					Platform.addTouchArea(fullScreenRect);
					pager.advance();
					// Step 8 kills the tower's timer in place of the remove action.
					currentTower.getTimer().kill();
					highlightRect = null;
				}
				break;
			default:
				break;
			}
			if (showSelection) {
				getTimerButton().advance();
			}
			break;

		// Pause menu: rect 0 resumes play, 1 opens options (stage 9), 2 the message screen (stage
		// 8), 3 and 4 the screens with restartRects (stage 6) and exitRects (stage 7); back
		// resumes play.
		case 5:
			GameScreen.getInstance().updateSprites();
			for (int i = 0; i < menuRects.length; i++) {
				if (!menuRects[i].isStateOne()) {
					continue;
				}
				switch (i) {
				case 0:
					loadMenuSprites();
					break;
				case 1:
					GameScreen.getInstance().enterOptions();
					stage = 9;
					break;
				case 2:
					stage = 8;
					GameScreen.getInstance().enterMessageScreen();
					break;
				case 3:
					Platform.clearTouchAreas();
					if (restartRects == null) {
						// restartRects and exitRects are both built from points of sequence 0 part
						// 1.
						short points[][] = spriteSet.getPoints(0, 1, 0);
						restartRects = new TriStateTouch[points.length];
						for (int j = 0; j < restartRects.length; j++) {
							restartRects[j] = new TriStateTouch(points[j][0], points[j][1],
									points[j][2], points[j][3]);
						}
					}
					for (int j = 0; j < restartRects.length; j++) {
						Platform.addTouchArea(restartRects[j]);
					}
					Platform.addTouchArea(GameScreen.getInstance().getBackButton());
					stage = 6;
					break;
				case 4:
					Platform.clearTouchAreas();
					if (exitRects == null) {
						short points[][] = spriteSet.getPoints(0, 1, 0);
						exitRects = new TriStateTouch[points.length];
						for (int j = 0; j < exitRects.length; j++) {
							exitRects[j] = new TriStateTouch(points[j][0], points[j][1],
									points[j][2], points[j][3]);
						}
					}
					for (int j = 0; j < exitRects.length; j++) {
						Platform.addTouchArea(exitRects[j]);
					}
					Platform.addTouchArea(GameScreen.getInstance().getBackButton());
					stage = 7;
					break;
				default:
					break;
				}
				break;
			}
			if (GameScreen.getInstance().getBackButton().isStateThree()) {
				loadMenuSprites();
			}
			break;

		case 6:
			GameScreen.getInstance().updateSprites();
			for (int i = 0; i < restartRects.length; i++) {
				if (!restartRects[i].isStateOne()) {
					continue;
				}
				switch (i) {
				// Rect 0 releases, saves and shows result 6; rect 1 or back returns to the pause
				// menu.
				case 0:
					releaseResources();
					GameProgress.getInstance().save();
					GameScreen.getInstance().enterResult(6);
					break;
				case 1:
					startMenu();
					break;
				default:
					break;
				}
				break;
			}
			if (GameScreen.getInstance().getBackButton().isStateThree()) {
				startMenu();
			}
			break;

		case 7:
			GameScreen.getInstance().updateSprites();
			for (int i = 0; i < exitRects.length; i++) {
				if (!exitRects[i].isStateOne()) {
					continue;
				}
				switch (i) {
				// Rect 0 releases without saving and shows result 17.
				case 0:
					releaseResources();
					GameScreen.getInstance().enterResult(17);
					break;
				case 1:
					startMenu();
					break;
				default:
					break;
				}
				break;
			}
			if (GameScreen.getInstance().getBackButton().isStateThree()) {
				startMenu();
			}
			break;

		case 8:
			GameScreen.getInstance().updateMessage();
			break;

		case 9:
			GameScreen.getInstance().updateOptions();
			break;

		case 10:
			updateUnits();
			// While the intro layer plays, only it and the scheduler advance.
			if (!timerButton.isFinished()) {
				TaskScheduler.getInstance().resume();
				timerButton.advance();
				break;
			}
			GameScreen.getInstance().updateSprites();
			getFlagTimer().add(1);
			GameScreen.getInstance().getCursorSprite().advance();
			if (getFlagTimer().isFull()) {
				timerButtonB.advance();
			}
			if (timerButtonB.isFinished()) {
				// Releasing the score rect sends total stars with what = 4 once, and only when a
				// challenge is active.
				if (scoreRect.isStateThree() && !bestSaved) {
					if (GameScreen.getInstance().midlet.hasActiveChallenge()) {
						Message msg = new Message();
						msg.what = 4;
						msg.obj = new StringBuilder(String.valueOf(GameProgress.getInstance().getTotalStars()))
								.toString();
						GameScreen.getInstance().midlet.messageHandler.sendMessage(msg);
					}
					bestSaved = true;
				}
				if (GameScreen.getInstance().getMenuButton().isStateThree()) {
					if (!scoreSaved) {
						// A total above the stored star for this stage replaces it and sends what
						// = 2; stored 4 and total 6 store 6.
						if (GameProgress.getInstance().getStar(GameProgress.getInstance().getStage()) < scoreParts[0]) {
							GameProgress.getInstance().setStar(GameProgress.getInstance().getStage(), scoreParts[0]);
							Message msg = new Message();
							msg.what = 2;
							msg.obj = new StringBuilder(String.valueOf(GameProgress.getInstance().getTotalStars()))
									.toString();
							GameScreen.getInstance().midlet.messageHandler.sendMessage(msg);
						}
						scoreSaved = true;
					}
					break;
				}
				// Back refills the unit counters; a non-empty ready queue goes to stage 11, the
				// last level goes back to the map view with hasBonus set, and any other stage
				// releases, saves and exits.
				if (GameScreen.getInstance().getBackButton().isStateThree()) {
					if (GameProgress.getInstance().isLastLevel()) {
						hasBonus = true;
					}
					UnitCounter.fillSlots();
					UnitCounter.refillCounts();
					if (UnitCounter.getReadyQueue().size() > 0) {
						enterStageIntro();
						break;
					}
					if (GameProgress.getInstance().isLastLevel()) {
						loadMapView();
						break;
					}
					releaseResources();
					GameProgress.getInstance().save();
					if (!BillingManager.isPurchased(0) && GameProgress.getInstance().getStage() >= 0
							&& !GameScreen.checkWithPaused(0)) {
						GameScreen.getInstance().enterResult(6);
						break;
					}
					GameScreen.getInstance().setPendingAction(1);
					GameScreen.getInstance().enterResult(8);
				}
			}
			break;

		case 11:
			GameScreen.getInstance().updateSprites();
			getFlagTimer().add(1);
			GameScreen.getInstance().getCursorSprite().advance();
			if (getFlagTimer().isFull()) {
				listScrollButton.advance();
				// listOffset = bar offset * hidden entries / bar range; offset 30, range 60, 12
				// entries and 5 rows give 30 * 7 / 60 = 3.
				listOffset = GameScreen.getInstance().getScoreBar().getOffset()
						* Math.max(0, UnitCounter.getReadyQueue().size() - listVisible)
						/ GameScreen.getInstance().getScoreBar().getRange();
				if (GameScreen.getInstance().getBackButton().isStateThree()) {
					// Back exits only when neither bonus nor boss is pending; otherwise the map
					// view shows their text.
					if (!hasBonus && !isBossStage) {
						releaseResources();
						GameProgress.getInstance().save();
						if (!BillingManager.isPurchased(0) && GameProgress.getInstance().getStage() >= 0
								&& !GameScreen.checkWithPaused(0)) {
							GameScreen.getInstance().enterResult(6);
							break;
						}
						GameScreen.getInstance().setPendingAction(1);
						GameScreen.getInstance().enterResult(8);
						break;
					}
					loadMapView();
				}
			}
			break;

		case 12:
			// The special animation plays, then the ready list or the map view follows, with
			// isBossStage already set.
			menuButton.advance();
			if (menuButton.isFinished()) {
				UnitCounter.refillCounts();
				if (UnitCounter.getReadyQueue().size() > 0) {
					enterStageIntro();
					break;
				}
				loadMapView();
			}
			break;

		case 13:
			updateUnits();
			// Mode 0 waits for timerB, then scrolls A while it has not reached its end, and
			// otherwise starts B with a 50-tick wait.
			if (textMode == 0) {
				timerB.add(1);
				if (timerB.isFull()) {
					if (textScrollX < scrollLimitY) {
						textMode = 1;
						break;
					}
					if (textScrollY < scrollLimitX) {
						timerB.setMax(50);
						timerB.setValue(0);
						textMode = 2;
					}
				}
				break;
			}
			if (textMode == 1) {
				textScrollX += 2;
				// Once A reaches its end, mode 0 waits 30 ticks before B.
				if (textScrollX > scrollLimitY) {
					textScrollX = scrollLimitY;
					timerB.setMax(30);
					timerB.setValue(0);
					textMode = 0;
				}
				break;
			}
			if (textMode == 2) {
				textScrollY += 2;
				// After B reaches its end, timerB counts up to its maximum before the stage is
				// released and result 6 shown.
				if (textScrollY > scrollLimitX) {
					textScrollY = scrollLimitX;
					timerB.add(1);
					if (timerB.isFull()) {
						releaseResources();
						GameScreen.getInstance().enterResult(6);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	public final SpriteData getSpriteSet() {
		return spriteSet;
	}

	/**
	 * Opens the pause menu (stage 5): it stops all sounds and registers the menu rects, built once
	 * from points of sequence 14 part 0, plus the back button.
	 */
	public final void startMenu() {
		SoundManager.stopAll();
		Platform.clearTouchAreas();
		if (menuRects == null) {
			short rects_a[][] = spriteSet.getPoints(14, 0, 0);
			menuRects = new TriStateTouch[rects_a.length];
			for (int i = 0; i < menuRects.length; i++) {
				menuRects[i] = new TriStateTouch(rects_a[i][0], rects_a[i][1],
						rects_a[i][2], rects_a[i][3]);
			}

		}
		for (int i = 0; i < menuRects.length; i++) {
			Platform.addTouchArea(menuRects[i]);
		}

		Platform.addTouchArea(GameScreen.getInstance().getBackButton());
		stage = 5;
	}

	/**
	 * Opens the special screen (stage 12): the animation restarts from step 0 and isBossStage is
	 * set, so the following map view shows the boss text.
	 */
	public final void startSpecial() {
		SoundManager.stopAll();
		AudioManager2.playSound("9");
		Platform.clearTouchAreas();
		if (menuButton == null) {
			menuButton = new TileLayer(spriteSet);
			menuButton.setTileIndex(32);
			menuButton.setPhase(0);
		}
		menuButton.setStep(0);
		isBossStage = true;
		stage = 12;
	}

}
