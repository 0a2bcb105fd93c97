/*
 * Runs every screen of the game outside of battle as one state machine held in `state`. Each
 * frame, show() reads the touch areas and may change `state`, and render() draws whichever screen
 * `state` selects. The screens are the splash, loading, opening, home carousel, scrolling text,
 * level select, shop, achievements, info, options, mode select, confirmation dialogs and the
 * curtain transition. Each enter* method clears Platform's touch areas, registers only the next
 * screen's buttons (built once from tileMap geometry and then reused) and sets `state`. Asset
 * loading runs on LoadThread in numbered steps, and the loading and transition screens wait until
 * the thread is no longer requested. One DragSlider is shared by several screens, and purchases go
 * through checkWithPaused.
 */
package game.main;

import android.os.Message;

import com.calvotor.mobile.billing.BillingManager;
import com.calvotor.mobile.billing.StatusListener;
import com.calvotor.mobile.framework.Scene;
import com.calvotor.mobile.framework.c.Graphics;
import com.calvotor.mobile.framework.c.Platform;
import com.calvotor.mobile.framework.c.SoundManager;
import com.calvotor.mobile.framework.input.DragSlider;
import com.calvotor.mobile.framework.input.PressTracker;
import com.calvotor.mobile.framework.input.TriStateTouch;
import com.calvotor.mobile.framework.b.MathUtils;
import app.task.BoundedCounter;
import app.task.IntPair;
import app.task.Vec2;
import game.stage.AudioManager2;
import game.stage.GameData;
import game.stage.UnitCounter;
import game.text.IntMath;
import game.text.TextLayout;
import splash.SplashScreen;
import app.sprite.SpriteData;
import app.sprite.TileLayer;

import java.util.Vector;

/**
 * 游戏主画面
 * 游戏流程：启动画面 => 首页 => 关卡选择 => 游戏
 */
public final class GameScreen implements StatusListener, Scene {

	/**
	 * Set by the constructor to the most recently built screen. getInstance returns null until one
	 * is constructed.
	 */
	private static GameScreen instance;

	/** 按钮按下时的绘制偏移 */
	public Vec2 timer = new Vec2();

	/** 按钮图标偏移 */
	public Vec2[] layers;

	/** 按钮尺寸 */
	public IntPair[] images;

	/** 全屏触摸区域 */
	private PressTracker overlay;

	/** 主画面状态 */
	private int state;

	/** 上一状态 */
	private int previousState = 0;

	/** 画面用的精灵数据 */
	SpriteData tileMap;

	/** 遮罩图案 */
	int[] tileData;

	/** 画面边缘的动画 */
	TileLayer[] sprites;

	/** 加载画面用的精灵数据 */
	SpriteData stageMap;

	private String lastKey = null;

	/** 左下角按钮 */
	private TriStateTouch menuButton;

	/** 右下角返回按钮 */
	private TriStateTouch backButton;

	/** 退出确认按钮 */
	private TriStateTouch[] pauseButtons;

	/** 帧 */
	private int frameCount;

	/** 加载画面标题 */
	private TileLayer logoSprite;

	/** 加载画面背景 */
	private TileLayer barSprite;

	/** 加载画面指示灯 */
	private TileLayer[] barSprites;

	/** 首页来回移动的动画 */
	private TileLayer[] shakeSprites;

	/** 移动方向：0 向右，1 向左 */
	private int shakeIndex;

	/** 首页菜单按钮 */
	private TriStateTouch[] levelButtons;

	/** 首页左右翻页按钮 */
	private TriStateTouch[] scrollButtons;

	/** 首页菜单项 */
	private Vector levelList = new Vector();

	/** 首页菜单滚动位置 */
	private int levelIndex;

	/** 上次的首页菜单滚动位置 */
	private int savedLevelIndex;

	/** 滚动文本 */
	private String[] scrollItems;

	/** 滚动区域高度 */
	private int scrollViewSize;

	/** 滚动文本总高度 */
	private int scrollTotalSize;

	/** 滚动位置 */
	private int scrollOffset;

	/** 行高 */
	private int scrollItemSize;

	/** 文本精灵 */
	private TileLayer textSprite;

	/** 文本 */
	private String[] textLines;

	/** 文本高度 */
	private int textTotalSize;

	/** 文本滚动位置 */
	private int textScroll = 0;

	/** 全背景 */
	private TriStateTouch fullScreenRect;

	/** 世界选择按钮 */
	private TriStateTouch[] worldRects;

	/** 关卡按钮 */
	private TriStateTouch[] levelRects;

	/** 商店与开始按钮 */
	private TriStateTouch[] navRects;

	/** 选中的世界 */
	private int selectedLevel;

	/** 当前关卡标记 */
	private TileLayer starSprite;

	/** 商店按钮标记 */
	private TileLayer markSprite;

	/** 世界地图上的动画 */
	private TileLayer[][] levelSprites;

	/** 各世界显示的动画组 */
	private boolean[][] unlockedFlags = {
		{ true, false, false, false, false },
		{ false, true, true, false, true },
		{ false, false, false, true, false }, };

	/** 关卡列表滑入 */
	private BoundedCounter leftTween = new BoundedCounter();

	/** 开始按钮滑入 */
	private BoundedCounter rightTween = new BoundedCounter();

	/** 进入关卡选择时的选中方式 */
	private int pendingAction = 0;

	/** 滚动条 */
	private DragSlider hudBar;

	/** 奖励画面按钮 */
	private TriStateTouch[] bonusRects;

	/** 奖励画面文本 */
	private String[][] bonusTexts;

	/** 奖励画面状态 */
	private int bonusState;

	/** 商店物品按钮 */
	private TriStateTouch[] chapterRects;

	/** 商店分类按钮 */
	private TriStateTouch[] menuRects;

	/** 购买确认按钮 */
	private TriStateTouch[] confirmRects;

	/** 选中分类 */
	private int selectedChapter;

	/** 选中物品 */
	private int selectedStage;

	/** 物品列表滚动位置 */
	private int stageScrollOffset;

	/** 物品说明 */
	private String[][] stageNames;

	/** 金币动画 */
	private TileLayer cursorBar;

	/** 选中特效 */
	private TileLayer cursorSprite;

	/** 购买确认 */
	private boolean confirmPending;

	/** 成就列表位置 */
	private int listOffset;

	/** 可见成就数 */
	private int listVisibleCount;

	/** 成就名称 */
	private String[][] nameLines;

	/** 成就说明 */
	private String[][] descLines;

	/** 信息 */
	private String[] messages;

	/** 可见行数 */
	private int visibleLines;

	/** 信息索引 */
	private int messageIndex;

	/** 信息 */
	private String[] infoItems;

	/** 选项按钮 */
	private TriStateTouch[] optionRects;

	/** 模式选择按钮 */
	private TriStateTouch[] titleRects;

	/** 重新开始确认按钮 */
	private TriStateTouch[] pauseRects;

	/** 退出确认按钮 */
	private TriStateTouch[] buttonRects;

	/** 转场动画 */
	private TileLayer transitionSprite;

	/** 转场动画 */
	private TileLayer transitionBand;

	/** 转场动画 */
	private TileLayer transitionCurtain;

	/** 移动 */
	private Vec2 curtainPosition = new Vec2();

	/** 渐变计数 */
	private BoundedCounter curtainTween = new BoundedCounter();

	/** 过渡阶段 */
	private int transitionPhase;

	/** 转场动画 */
	private TileLayer portraitSprite;

	/** 转场文本 */
	private String[][] endingTexts;

	/** 转场文本索引 */
	private int progressIndex;

	/** 转场后的画面 */
	private int returnState;

	private int extraCounter = 0;

	/** 加载 */
	private LoadThread loaderThread;

	/** MIDlet 实例 */
	public MIDlet midlet;

	/**
	 * 构造函数
	 */
	GameScreen(MIDlet midlet) {
		// The loader is only created here. init() starts it later, and only if it is not already
		// alive.
		loaderThread = new LoadThread(this);
		instance = this;
		this.midlet = midlet;
	}

	public static GameScreen getInstance() {
		return instance;
	}

	/**
	 * 退出确认画面
	 */
	private void initGameScreen() {
		// Builds the exit confirmation (state 18). All touch areas are cleared first so the home
		// carousel buttons stop reacting. The buttons come from point group (0,1,0) with rows of
		// x, y, width, height, are built on the first call and are re-registered on later visits.
		Platform.clearTouchAreas();
		Platform.addTouchArea(backButton);
		if (buttonRects == null) {
			short[][] rects = tileMap.getPoints(0, 1, 0);
			buttonRects = new TriStateTouch[rects.length];
			for (int i = 0; i < buttonRects.length; i++) {
				buttonRects[i] = new TriStateTouch(rects[i][0], rects[i][1],
						rects[i][2], rects[i][3]);
			}
		}
		for (int i = 0; i < buttonRects.length; i++) {
			Platform.addTouchArea(buttonRects[i]);
		}
		state = 18;
	}

	/**
	 * 退出确认更新
	 */
	private void updateGameButtons() {
		// Acts on at most one button per frame, because the outer break ends the loop after the
		// first press. Button 0 stops all sound and moves to the secondary splash (state 2) with
		// only the menu and back buttons live. Button 1 and the back button return to the home
		// carousel.
		updateSprites();
		for (int i = 0; i < buttonRects.length; i++) {
			if (!buttonRects[i].isStateOne())
				continue;
			switch (i) {
			case 0:
				Platform.clearTouchAreas();
				Platform.addTouchArea(menuButton);
				Platform.addTouchArea(backButton);
				SoundManager.stopAll();
				state = 2;
				break;
			case 1:
				enterGameList();
				break;
			}
			break;
		}
		// 返回按钮
		if (backButton.isStateThree()) {
			enterGameList();
		}
	}

	/**
	 * 滚动列表
	 * 
	 * @param g
	 * @param items
	 * @param rect1
	 * @param rect2
	 */
	private void drawScrollingList(Graphics g, String[] items, short[] rect1,
			short[] rect2) {
		// A null list draws nothing and leaves the cached scroll state untouched.
		if (items == null) {
			return;
		}
		// The cache is compared by reference, so passing a different array resets the offset to 0
		// and takes the row height from rect1[3] and the view height from rect2[3].
		if (scrollItems != items) {
			scrollItems = items;
			scrollItemSize = rect1[3];
			scrollTotalSize = scrollItems.length * scrollItemSize;
			scrollOffset = 0;
			scrollViewSize = rect2[3];
		}
		// Only content taller than the view scrolls. The offset drops by one pixel per call and
		// wraps at minus the total height, so the text loops like a ticker. Example: 5 rows of 20
		// px give a total of 100, and with a 60 px view the offset runs 0 to -99 and then restarts
		// at 0.
		if (scrollViewSize < scrollTotalSize) {
			scrollOffset--;
			if (scrollOffset <= -scrollTotalSize) {
				scrollOffset = 0;
			}
		}
		int X = rect1[0] + 0;
		int Y = rect1[1] + 0;
		// Java's remainder keeps the sign of the dividend, so delta is zero or negative and shifts
		// every row up by the partial amount. Example: offset -45 with 20 px rows gives firstItem
		// 2 and delta -5.
		int firstItem = (Math.abs(scrollOffset) / scrollItemSize);
		int delta = (scrollOffset % scrollItemSize);
		g.setClip(rect2[0] + 0, rect2[1] + 0, rect2[2], rect2[3]);
		// Draws one row more than fits the view so the partly hidden bottom row is covered, but
		// never more rows than exist. The index wraps modulo the length so the list repeats.
		// Example: a 60 px view with 20 px rows draws 4 rows, at Y-5, Y+15, Y+35 and Y+55 for the
		// offset above.
		for (int i = 0; i < Math.min(scrollItems.length, (scrollViewSize
				/ scrollItemSize + 1)); i++) {
			int index = (firstItem + i) % scrollItems.length;
			g.drawString(scrollItems[index], X, Y + delta
					+ scrollItemSize * i, 0);
		}
		// Restores the full-screen clip, because later drawing in the same frame expects it.
		g.setClip(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
	}

	/**
	 * 显示管理
	 * 
	 * @param g
	 */
	@Override
	public final void render(Graphics g) {
		// Clears the whole screen to black each frame, so each state only draws its own content.
		g.setColor(0);
		g.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
		g.setFont(-1);
		String text;
		switch (state) {
		case 1:
			SplashScreen.paint(g, Platform.getScreenWidth(), Platform.getScreenHeight());
			break;
		case 2:
			SplashScreen.paintSecondary(g, Platform.getScreenWidth(), Platform.getScreenHeight());
			break;
		case 3:
			drawBackground(g);
			drawTiles(g);
			tileMap.paintSequence(g, 0, 0, null, 2, 13, 0, 0, 0);
			drawSpriteList(g, tileMap.getRectangles(0, 1, 0, 0, 0));
			// 按钮
			drawButtonSprite(g, backButton, backButton.getOriginX(),
					backButton.getOriginY(), 7, -1, -1);
			break;
		// 加载动画
		case 4: {
			logoSprite.render(g);
			barSprite.render(g);
			for (int i = 0; i < barSprites.length; i++) {
				barSprites[i].render(g);
			}
			// In this group, row 0 is the whole bar and row 1 is one segment. One more segment
			// appears every 4 frames, up to as many as fit across the bar. Example: a 200 px bar
			// with 20 px segments is full after 40 frames. Sequences 6 and 7 alternate along the
			// bar.
			short[][] rects = stageMap.getPoints(0, 1, 0);
			int barLoaded = Math.min((rects[0][2] / rects[1][2]),
					frameCount / 4);
			for (int i = 0; i < barLoaded; i++) {
				stageMap.paintSequence(g, rects[1][0] + rects[1][2] * i,
						rects[1][1], null, 0, 6 + (i % 2), 0, 0, 0);
			}
			break;
		}
		case 5:
			OpeningScene.getInstance().draw(g);
			break;
		// 首页画面
		case 6:
			drawBackground(g);
			break;
		case 7: {
			OpeningScene.getInstance().drawIntro(g);
			textSprite.render(g);
			g.setColor(0x00000000);
			// Row 1 is the visible window and row 0 gives the line height. Line i starts just
			// below the window and rises one pixel per frame as textScroll grows in show(). Only
			// lines within one window height of the window's top are drawn, and the clip trims
			// them.
			short[][] rects0 = tileMap.getPoints(4, 0, 0);
			g.setClip(rects0[1][0], rects0[1][1], rects0[1][2], rects0[1][3]);
			for (int i = 0; i < textLines.length; i++) {
				int x = rects0[1][1] + rects0[1][3] + rects0[0][3]
						* i - textScroll;
				if (x <= rects0[1][1] + rects0[1][3]
						&& x >= rects0[1][1] - rects0[1][3]) {
					g.drawString(textLines[i], rects0[1][0], x, 0);
				}
			}
			g.setClip(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
			break;
		}
		// 关卡选择画面
		case 8: {
			tileMap.paintSequence(g, 0, 0, null, 5, 0, 0, 0, 0);
			for (int i = 0; i < 3; i++) {
				if (selectedLevel == i) {
					tileMap.paintSequence(g, 0, 0, null, 5, 2 + i * 2, 0, 0, 0);
				} else {
					tileMap.paintSequence(g, 0, 0, null, 5, 2 + i * 2 + 1, 0, 0, 0);
				}
			}
			// The level buttons slide up from the screen bottom. Their offset is the distance to
			// the bottom times remaining squared over max squared, so it is the full distance when
			// leftTween's remaining equals its max and zero when remaining reaches zero. The
			// square makes the motion ease in.
			if (selectedLevel >= 0) {
				short[][] rects0 = tileMap.getRectangles(5, 1, 1, 0, 0);
				int progress = (Platform.getScreenHeight() - rects0[0][1])
						* IntMath.power(leftTween.getRemaining(), 2)
						/ IntMath.power(leftTween.getMax(), 2);
				for (int i = 0; i < rects0.length; i++) {
					// Six stages per world, so the global stage index is world times six plus the
					// button. Example: world 2, button 3 gives stage 15.
					int levelIndex = (selectedLevel * 6 + i);
					if (GameProgress.getInstance().isUnlocked(levelIndex)) {
						drawButtonSprite(g, levelRects[i], rects0[i][0],
								rects0[i][1] + progress, 5, 5, 8 + i);
						if (GameProgress.getInstance().isCurrentStage(levelIndex)) {
							starSprite.renderAt(g, rects0[i][0], rects0[i][1]
									+ progress);
						}
					} else {
						tileMap.paintSequence(g, rects0[i][0], rects0[i][1]
								+ progress, null, 5, 14, 0, 0, 0);
					}
				}
				// While no stage is chosen, the world title (sequence 67 plus the world) drops in
				// from above, driven by the same leftTween easing.
				if (GameProgress.getInstance().getStage() < 0) {
					short[][] rects4 = tileMap.getRectangles(5, 1, 0, 0, 0);
					int distance = rects4[2][1]
							* IntMath.power(leftTween.getRemaining(), 2)
							/ IntMath.power(leftTween.getMax(), 2);
					tileMap.paintSequence(g, rects4[2][0], rects4[2][1]
								- distance, null, 5, selectedLevel + 67, 0, 0,
							0);
				}
			}
			short[] levelAnchor = tileMap.getAnchor(5, 2, 0, 0, 0, 0, 0, 0, 0);
			for (int i = 0; i < levelSprites.length; i++) {
				for (int j = 0; j < levelSprites[i].length; j++) {
					// Decoration groups flagged for the chosen world play at their own offsets.
					// All other groups, and every group when no world is chosen, are shifted by
					// the (5,2) anchor. unlockedFlags has five columns, so the animation count
					// must not exceed five once a world is selected.
					if (selectedLevel >= 0 && unlockedFlags[selectedLevel][i]) {
						levelSprites[i][j].render(g);
					} else {
						levelSprites[i][j].renderAt(g, levelSprites[i][j]
								.getOffsetX()
								+ levelAnchor[0], levelSprites[i][j]
								.getOffsetY()
								+ levelAnchor[1]);
					}
				}
			}
			tileMap.paintSequence(g, 0, 0, null, 5, 1, 0, 0, 0);
			short[][] buttonRects4 = tileMap.getRectangles(5, 1, 0, 0, 0);
			// Only after a stage is chosen do the stage label (sequence 18 plus the stage) and the
			// start button appear. They slide in under rightTween with the same squared easing as
			// the level list.
			if (GameProgress.getInstance().getStage() >= 0) {
				int distance = buttonRects4[2][1]
						* IntMath.power(rightTween.getRemaining(), 2)
						/ IntMath.power(rightTween.getMax(), 2);
				tileMap.paintSequence(g, buttonRects4[2][0], buttonRects4[2][1]
						- distance, null, 5, 18
						+ GameProgress.getInstance().getStage(), 0, 0, 0);
				int arrowSlide = (Platform.getScreenHeight() - buttonRects4[1][1])
						* IntMath.power(rightTween.getRemaining(), 2)
						/ IntMath.power(rightTween.getMax(), 2);
				drawButtonSprite(g, navRects[1], buttonRects4[1][0],
						buttonRects4[1][1] + arrowSlide, 6, 5, 17);
			}
			// The shop button and its mark appear only once product 0 has been purchased. The mark
			// is hidden while the button is held down.
			if (BillingManager.isPurchased(0)) {
				drawButtonSprite(g, navRects[0], buttonRects4[0][0],
						buttonRects4[0][1], 11, -1, -1);
				if (!navRects[0].isStateTwo()) {
					markSprite.renderAt(g, buttonRects4[0][0],
							buttonRects4[0][1]);
				}

			}
			drawButtonSprite(g, backButton, backButton.getOriginX(),
					backButton.getOriginY(), 7, -1, -1);
			break;
		}
		case 9:
			drawStage(g);
			break;
		// 成就画面
		case 10: {
			tileMap.paintSequence(g, 0, 0, null, 7, 0, 0, 0, 0);
			// Scroll bar pattern shared by several screens: the track is sequence 3 at the anchor
			// and the thumb is sequence 4 moved down by the slider's current offset.
			short[] scoreAnchor = tileMap.getAnchor(7, 0, 0, 0, 0, 0, 0, 0, 0);
			tileMap.paintSequence(g, scoreAnchor[0], scoreAnchor[1], null, 0,
					3, 0, 0, 0);
			tileMap.paintSequence(g, scoreAnchor[0], scoreAnchor[1]
					+ getScoreBar().getOffset(), null, 0, 4, 0, 0, 0);
			g.setColor(0);
			short[][] achievementRects = tileMap.getPoints(7, 0, 0);
			short[][] descRects = tileMap.getPoints(7, 0, 1);
			short[][] rectanglesDD = tileMap.getRectangles(7, 0, 1, 0, 0);
			// Shows rows listOffset through listOffset+listVisibleCount-1. Each row has its title,
			// its name lines stacked one row height apart below the title, and its description
			// lines. The completion mark is drawn when UnitCounter reports that entry full.
			for (int i = 0; i < listVisibleCount; i++) {
				text = tileMap.getString(4, listOffset + i);
				g.drawString(text, achievementRects[i][0], achievementRects[i][1], 0);
				for (int j = 0; j < nameLines[listOffset + i].length; j++) {
					g.drawString(nameLines[listOffset + i][j], achievementRects[i][0],
							achievementRects[i][1] + achievementRects[i][3]
									* (j + 1), 0);
				}
				for (int j = 0; j < descLines[listOffset + i].length; j++) {
					g.drawString(descLines[listOffset + i][j], descRects[i][0],
							descRects[i][1] + descRects[i][3] * (j + 1), 0);
				}
				if (UnitCounter.isFull(listOffset + i)) {
					tileMap.paintSequence(g, rectanglesDD[i][0],
							rectanglesDD[i][1], null, 7, 1, 0, 0, 0);
				}
			}
			drawSpriteList(g, tileMap.getRectangles(7, 0, 2, 0, 0));
			drawButtonSprite(g, backButton, backButton.getOriginX(),
					backButton.getOriginY(), 7, -1, -1);
			break;
		}
		case 11:
			drawMessageScreen(g);
			break;
		case 12: {
			drawBackground(g);
			drawTiles(g);
			tileMap.paintSequence(g, 0, 0, null, 10, 0, 0, 0, 0);
			// The text x is the box's horizontal centre. Anchor 17 is passed here instead of the 0
			// used on other screens.
			short[] textBox = tileMap.getBounds(10, 0, 0, 0, 0, 0, 0);
			g.setColor(0);
			for (int i = 0; i < visibleLines; i++) {
				g.drawString(infoItems[messageIndex + i], textBox[0]
						+ (textBox[2] >> 1), textBox[1] + textBox[3]
						* i, 17);
			}

			short[] itemsAnchor = tileMap.getAnchor(10, 0, 0, 0, 0, 0, 0, 0, 0);
			tileMap.paintSequence(g, itemsAnchor[0], itemsAnchor[1], null, 0, 3,
					0, 0, 0);
			tileMap.paintSequence(g, itemsAnchor[0], itemsAnchor[1]
					+ getScoreBar().getOffset(), null, 0, 4, 0, 0, 0);
			drawSpriteList(g, tileMap.getRectangles(0, 0, 0, 0, 0));
			drawButtonSprite(g, backButton, backButton.getOriginX(),
					backButton.getOriginY(), 7, -1, -1);
			break;
		}
		case 13:
			drawOptionsScreen(g);
			break;
		case 14:
			drawBackground(g);
			drawTiles(g);
			tileMap.paintSequence(g, 0, 0, null, 2, 11, 0, 0, 0);
			drawSpriteList(g, tileMap.getRectangles(0, 0, 0, 0, 0));
			drawButtonSprite(g, backButton, backButton.getOriginX(),
					backButton.getOriginY(), 7, -1, -1);
			break;
		case 15:
			drawBackground(g);
			drawTiles(g);
			tileMap.paintSequence(g, 0, 0, null, 2, 12, 0, 0, 0);
			drawSpriteList(g, tileMap.getRectangles(0, 1, 0, 0, 0));
			drawButtonSprite(g, backButton, backButton.getOriginX(),
					backButton.getOriginY(), 7, -1, -1);
			break;
		// 转场动画
		case 16: {
			transitionSprite.render(g);
			transitionCurtain.render(g);
			// shadowBounds is the whole frame of the transition, and photoBounds is sequence 8
			// placed at curtainPosition.
			short[] shadowBounds = tileMap.getBounds(3, 0, 0, 0, 0, 0, 0);
			tileMap.paintSequence(g, curtainPosition.getX(), curtainPosition
					.getY(), null, 3, 8, 0, 0, 0);
			short[] photoBounds = tileMap.getBounds(3, 8, curtainPosition
					.getX(), curtainPosition.getY(), 0, 0, 0);
			g.setColor(0);
			// 遮住可见窗口以外的部分
			g.fillRect(shadowBounds[0], shadowBounds[1], shadowBounds[2],
					Math.max(0, photoBounds[1] - shadowBounds[1]));
			g.fillRect(shadowBounds[0], shadowBounds[1], Math.max(0,
					photoBounds[0] - shadowBounds[0]), shadowBounds[3]);
			g.fillRect(photoBounds[0] + photoBounds[2], shadowBounds[1], Math
					.max(0, (shadowBounds[2] + shadowBounds[0] - photoBounds[2])
							- photoBounds[0]), shadowBounds[3]);
			g.fillRect(shadowBounds[0], photoBounds[1] + photoBounds[3],
					shadowBounds[2], Math.max(0, (shadowBounds[3] + shadowBounds[1]
							- photoBounds[3] - photoBounds[1])));
			g.setClip(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
			short[] imageOffset = tileMap.getAnchor(3, 0, 0, 0, 0, 0, 0, 0, 0);
			transitionBand.renderAt(g, imageOffset[0], imageOffset[1]);
			portraitSprite.render(g);
			drawSpriteList(g, portraitSprite.getTileRows());
			short[][] drawingRects = portraitSprite.getTileRowsAlt();
			g.setColor(0);
			// Scrolls the text group picked at random in enterResult inside the portrait's text
			// rectangle.
			drawScrollingList(g, endingTexts[progressIndex], drawingRects[1],
					drawingRects[0]);
			break;
		}
		// 游戏中
		case 17:
			GameScene.getInstance().draw(g);
			break;
		case 18:
			drawBackground(g);
			drawTiles(g);
			tileMap.paintSequence(g, 0, 0, null, 21, 0, 0, 0, 0);
			drawSpriteList(g, tileMap.getRectangles(0, 1, 0, 0, 0));
			drawButtonSprite(g, backButton, backButton.getOriginX(),
					backButton.getOriginY(), 7, -1, -1);
			break;
		case 19: {
			drawStage(g);
			drawTiles(g);
			short[] bonusBox = tileMap.getBounds(29, 0, 0, 0, 0, 0, 0);
			g.setColor(0);
			// Bonus state 0 shows text group 0, state 3 (rolling) shows group 1, state 1 shows
			// group 2 and state 2 shows group 3. States other than 0 share background sequence 1.
			switch (bonusState) {
			case 0:
				tileMap.paintSequence(g, 0, 0, null, 29, 0, 0, 0, 0);
				for (int i = 0; i < bonusTexts[0].length; i++) {
					g.drawString(bonusTexts[0][i], bonusBox[0], bonusBox[1] + bonusBox[3] * i, 0);
				}
				break;
			case 1:
				tileMap.paintSequence(g, 0, 0, null, 29, 1, 0, 0, 0);
				for (int i = 0; i < bonusTexts[2].length; i++) {
					g.drawString(bonusTexts[2][i], bonusBox[0], bonusBox[1] + bonusBox[3] * i, 0);
				}
				break;
			case 2:
				tileMap.paintSequence(g, 0, 0, null, 29, 1, 0, 0, 0);
				for (int i = 0; i < bonusTexts[3].length; i++) {
					g.drawString(bonusTexts[3][i], bonusBox[0], bonusBox[1] + bonusBox[3] * i, 0);
				}
				break;
			case 3:
				tileMap.paintSequence(g, 0, 0, null, 29, 1, 0, 0, 0);
				for (int i = 0; i < bonusTexts[1].length; i++) {
					g.drawString(bonusTexts[1][i], bonusBox[0], bonusBox[1] + bonusBox[3] * i, 0);
				}
				break;
			}
			// The back button is not drawn while rolling, because show() removes it as a touch
			// area for that state.
			if (bonusState != 3) {
				drawButtonSprite(g, backButton, backButton.getOriginX(),
						backButton.getOriginY(), 7, -1, -1);
			}
			break;
		}
		}
	}

	/**
	 * 商店画面
	 * 
	 * @param g
	 */
	private void drawStage(Graphics g) {
		// Draws the shop (state 9, and also under the bonus dialog). Unselected tabs use sequence
		// 2+2i and the selected tab uses 2i+1, drawn last so it sits on top.
		tileMap.paintSequence(g, 0, 0, null, 6, 0, 0, 0, 0);
		for (int i = 0; i < GameData.rateValues.length; i++) {
			if (selectedChapter != i) {
				tileMap.paintSequence(g, 0, 0, null, 6, 2 + i * 2, 0, 0, 0);
			}
		}
		tileMap.paintSequence(g, 0, 0, null, 6, selectedChapter * 2 + 1, 0, 0, 0);
		short[][] rects = tileMap.getRectangles(6, 0, 0, 0, 0);
		short[] rect = tileMap.getBounds(19, 0, 0, 0, 0, 0, 0);
		TextLayout.drawNumber(g, tileMap, 0, GameData.getCoinLimit(), rects[0][0],
				rects[0][1], rect[2], 8);
		getCursorSprite().renderAt(g, rects[2][0], rects[2][1]);
		short[][] rects7 = tileMap.getRectangles(6, 1, 0, 0, 0);
		short[] rect4 = tileMap.getAnchor(6, 37, 0, 0, 0, 0, 0, 0, 0);
		short[] rect5 = tileMap.getBounds(19, 10, 0, 0, 0, 0, 0);
		// Sums the item counts of the earlier tabs to get the global index of this tab's first
		// item. Example: with counts 6 and 8, tab 1 starts at item 6.
		int levelIndex = 0;
		for (int i = 0; i < selectedChapter; i++) {
			levelIndex += GameData.rateValues[i];
		}
		// Each slot shows item base+scroll+i when it exists in the tab, otherwise the empty slot
		// art 38. Item art is sequence 9 plus the global index.
		for (int i = 0; i < rects7.length; i++) {
			if (stageScrollOffset + i < GameData.rateValues[selectedChapter]) {
				tileMap.paintSequence(g, rects7[i][0], rects7[i][1], null, 6,
						stageScrollOffset + (levelIndex + 9 + i), 0, 0, 0);
				if (GameData.isUnlocked(levelIndex + i + stageScrollOffset)) {
					tileMap.paintSequence(g, rects7[i][0], rects7[i][1], null,
							6, 8, 0, 0, 0);
				} else {
					int stagePrice = GameData.getPrice(levelIndex + i + stageScrollOffset);
					if (stagePrice > 0) {
						TextLayout.drawNumber(g, tileMap, 10,
								stagePrice, rects7[i][0]
										+ rect4[0],
								rects7[i][1] + rect4[1], rect5[2], 4);
					}
					// Item 25 is covered with the tileData pattern until item 9 is owned. Its
					// description is swapped for text 26, and show() refuses to buy it.
					if (levelIndex + i + stageScrollOffset == 25
							&& !GameData.isUnlocked(9)) {
						// The scanline length passed is a quarter of the screen width, the same
						// width drawTiles uses, so tileData is laid out as one quarter-width tile.
						g.drawRgb(tileData, Platform.getScreenWidth() >> 2, chapterRects[i]
								.getOriginX(), chapterRects[i].getOriginY(), chapterRects[i]
								.getWidth(), chapterRects[i].getHeight());
					} else if (selectedStage != levelIndex + i + stageScrollOffset) {
						tileMap.paintSequence(g, rects7[i][0], rects7[i][1],
								null, 6, 54, 0, 0, 0);
					}
				}
				if (selectedStage == levelIndex + i + stageScrollOffset) {
					// 选中
					cursorSprite.renderAt(g, rects7[i][0], rects7[i][1]);
					tileMap.paintSequence(g, rects7[i][0], rects7[i][1], null,
							6, 7, 0, 0, 0);
				}
			} else {
				// 空位
				tileMap.paintSequence(g, rects7[i][0], rects7[i][1], null, 6,
						38, 0, 0, 0);
			}
		}
		short[] rect6 = tileMap.getAnchor(6, 0, 0, 1, 0, 0, 0, 0, 0);
		tileMap.paintSequence(g, rect6[0], rect6[1], null, 0, 3, 0, 0, 0);
		tileMap.paintSequence(g, rect6[0], rect6[1] + getScoreBar().getOffset(),
				null, 0, 4, 0, 0, 0);
		// With nothing selected, hint sequence 35 is drawn. Otherwise the description scrolls, and
		// the buy button (menuButton, art 4) appears only for items not yet owned.
		if (selectedStage < 0) {
			tileMap.paintSequence(g, 0, 0, null, 6, 35, 0, 0, 0);
		} else {
			short[][] rects4 = tileMap.getPoints(6, 36, 0);
			g.setColor(0);
			if (selectedStage == 25 && !GameData.isUnlocked(9)) {
				drawScrollingList(g, stageNames[26], rects4[0], rects4[1]);
			} else {
				drawScrollingList(g, stageNames[selectedStage], rects4[0],
						rects4[1]);
				if (!GameData.isUnlocked(selectedStage)) {
					drawButtonSprite(g, menuButton, 
							menuButton.getOriginX(),
							menuButton.getOriginY(), 4, -1, -1);
				}
			}
		}
		// The purchase confirmation is drawn over the dimmed shop, and show() then handles only
		// its buttons and the back button.
		if (confirmPending) {
			drawTiles(g);
			tileMap.paintSequence(g, 0, 0, null, 6, 55, 0, 0, 0);
		}
		drawButtonSprite(g, backButton,
				backButton.getOriginX(), backButton.getOriginY(), 7, -1, -1);
	}

	/**
	 * 退出游戏确认更新
	 */
	private void updatePause() {
		// Exit confirmation opened from the home menu (state 3). Only the first pressed button
		// acts. Button 0 stops sound, exits the platform and requests the splash link. Button 1
		// and the back button return home.
		updateSprites();
		for (int i = 0; i < pauseButtons.length; i++) {
			if (!pauseButtons[i].isStateOne())
				continue;
			switch (i) {
			case 0:
				// 退出游戏
				SoundManager.stopAll();
				Platform.exit();
				SplashScreen.requestLink();
				break;
			case 1:
				enterGameList();
				break;
			}
			break;
		}
		if (backButton.isStateThree()) {
			enterGameList();
		}
	}

	/**
	 * 首页来回移动的动画
	 */
	private void initShake() {
		// Builds the two home-screen walkers once, 100 px apart and starting off the left edge at
		// x -30 and -130, y 350. Later calls return at once, so the walkers keep their current
		// positions.
		if (shakeSprites == null) {
			shakeSprites = new TileLayer[2];
			shakeIndex = 0;
			for (int i = 0; i < shakeSprites.length; i++) {
				shakeSprites[i] = new TileLayer( tileMap);
				shakeSprites[i].setTileIndex(28);
				shakeSprites[i].setPhase(0 + i);
				shakeSprites[i].setLoop(true);
				shakeSprites[i]
						.setOffset(0 + (-100 * i) - 30, 350);
			}
			return;
		}
	}

	/**
	 * 图片往返
	 */
	private void updateShake() {

		// Moves both walkers 5 px per frame in the direction given by shakeIndex.
		for (int i = 0; i < shakeSprites.length; i++) {
			shakeSprites[i].advance();
			if (shakeIndex == 0) {
				shakeSprites[i].setOffset(shakeSprites[i].getOffsetX() + 5,
						shakeSprites[i].getOffsetY());
			} else {
				shakeSprites[i].setOffset(shakeSprites[i].getOffsetX() - 5,
						shakeSprites[i].getOffsetY());
			}
		}
		// 返回初始
		if (shakeSprites[1].getOffsetX() < 0 && shakeIndex == 1) {
			shakeIndex = 0;
			for (int i = 0; i < shakeSprites.length; i++) {
				shakeSprites[i].setPhase(0 + i);
				shakeSprites[i].setLoop(true);
				shakeSprites[i].setOffset(0 + (-100 * i) - 30,
						shakeSprites[i].getOffsetY());
			}
		} else if (shakeSprites[1].getOffsetX() > Platform.getScreenWidth()
				&& shakeIndex == 0) {
			shakeIndex = 1;
			for (int i = 0; i < shakeSprites.length; i++) {
				shakeSprites[i].setPhase(2 + i);
				shakeSprites[i].setLoop(true);
				shakeSprites[i].setOffset(Platform.getScreenWidth() + 100
						* i + 30, shakeSprites[i].getOffsetY());

			}

		}
	}

	/**
	 * 信息画面
	 * 
	 * @param g
	 */
	public final void drawMessageScreen(Graphics g) {
		// When the screen was opened during battle, the battle scene is drawn underneath.
		// Otherwise the home background is drawn.
		if (previousState == 17) {
			GameScene.getInstance().drawScreen(g);
		} else {
			drawBackground(g);
		}
		drawTiles(g);
		tileMap.paintSequence(g, 0, 0, null, 9, 0, 0, 0, 0);
		short[] rect2 = tileMap.getBounds(9, 0, 0, 0, 0, 0, 0);
		g.setColor(0);
		// Draws visibleLines wrapped lines starting at messageIndex, which show() derives from the
		// scroll bar.
		for (int i = 0; i < visibleLines; i++) {
			g.drawString(messages[messageIndex + i], rect2[0],
					rect2[1] + rect2[3] * i, 0);
		}
		short[] rect3 = tileMap.getAnchor(9, 0, 0, 0, 0, 0, 0, 0, 0);
		tileMap.paintSequence(g, rect3[0], rect3[1], null, 0, 3, 0, 0, 0);
		tileMap.paintSequence(g, rect3[0], rect3[1] + getScoreBar().getOffset(),
				null, 0, 4, 0, 0, 0);
		drawSpriteList(g, tileMap.getRectangles(0, 0, 0, 0, 0));
		drawButtonSprite(g, backButton, backButton.getOriginX(),
				backButton.getOriginY(), 7, -1, -1);
	}

	/**
	 * 选项画面
	 * 
	 * @param g
	 */
	public final void drawOptionsScreen(Graphics g) {
		if (previousState == 17) {
			GameScene.getInstance().drawScreen(g);
		} else {
			drawBackground(g);
		}
		drawTiles(g);
		tileMap.paintSequence(g, 0, 0, null, 8, 0, 0, 0, 0);
		g.setColor(0);
		short[][] rects = tileMap.getPoints(8, 0, 0);
		for (int i = 0; i < rects.length; i++) {
			switch (i) {
			case 0:
				AudioManager2.getInstance();
				tileMap
						.paintSequence(g, rects[i][0], rects[i][1], null, 8,
								4 + (SoundManager.isEnabled() ? 1 : 0), 0, 0, 0);
				break;
			case 1:
				tileMap.paintSequence(g, rects[i][0], rects[i][1], null, 8,
						3 - AudioManager2.getInstance()
								.getVolumeLevel(), 0, 0, 0);
				break;
			}
		}
		drawSpriteList(g, tileMap.getRectangles(0, 0, 0, 0, 0));
		drawButtonSprite(g, backButton, backButton.getOriginX(),
				backButton.getOriginY(), 7, -1, -1);
	}

	/**
	 * 显示按钮精灵
	 * 
	 * @param g
	 * @param button
	 * @param x
	 * @param y
	 * @param index
	 * @param animType
	 * @param animIndex
	 */
	public final void drawButtonSprite(Graphics g, TriStateTouch button,
			int x, int y, int index, int animType, int animIndex) {
		// A held button is shifted by the press offset in `timer` and uses the pressed variant at
		// images.length+index. Sequence group 20 therefore holds one normal image per images
		// entry, followed by the pressed images in the same order.
		int spriteIndex;
		// 按下时使用偏移后的按下图
		if (button != null && button.isStateTwo()) {
			x = x + timer.getX();
			y = y + timer.getY();
			spriteIndex = images.length + index;
		} else {
			spriteIndex = index;
		}
		tileMap.paintSequence(g, x, y, null, 20, spriteIndex, 0, 0, 0);
		// The icon is added only when both the group and sequence are non-negative, and it is
		// placed at the button position plus layers[index]. Callers pass -1, -1 for plain buttons.
		if (animType >= 0 && animIndex >= 0) {
			tileMap.paintSequence(g, x + layers[index].getX(), y + layers[index].getY(),
					null, animType, animIndex, 0, 0, 0);
		}
	}

	/**
	 * 显示精灵
	 * 
	 * @param g
	 * @param rects
	 */
	public final void drawSpriteList(Graphics g, short[][] rects) {
		// rects must have at least as many rows as there are edge sprites.
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].renderAt(g, rects[i][0] + 0, rects[i][1]
					+ 0);
		}
	}

	/**
	 * 绘制首页
	 * 
	 * @param g
	 */
	private void drawBackground(Graphics g) {
		OpeningScene.getInstance().draw(g);
		for (int i = 0; i < shakeSprites.length; i++) {
			shakeSprites[i].render(g);
		}
		// Slot i shows carousel item levelIndex+i. levelIndex stays strictly between minus the
		// list size and the size, so a negative index plus the size always lands in range.
		// Example: 8 items and levelIndex -3 give slot 1 the value -2 % 8 = -2, which becomes item
		// 6.
		short[][] rects = tileMap.getRectangles(2, 0, 0, 0, 0);
		for (int i = 0; i < rects.length; i++) {
			int index = (levelIndex + i);
			if (index >= 0) {
				index = index % (levelList.size());
			} else {
				index = index % (levelList.size());
				index = levelList.size() + index;
			}
			Integer listItem = (Integer) levelList.elementAt(index);
			drawButtonSprite(g, levelButtons[i], rects[i][0], rects[i][1], 0, 2,
					listItem.intValue());
		}
		// The left and right page arrows use button art 2 and 3.
		short[][] rects2 = tileMap.getRectangles(2, 0, 1, 0, 0);
		for (int i = 0; i < rects2.length; i++) {
			int spriteIndex = 0;
			switch (i) {
			case 0:
				spriteIndex = 2;
				break;
			case 1:
				spriteIndex = 3;
				break;
			}
			drawButtonSprite(g, scrollButtons[i], rects2[i][0], rects2[i][1],
					spriteIndex, -1, -1);
		}
		drawButtonSprite(g, backButton, backButton.getOriginX(), backButton.getOriginY(), 7, -1, -1);
	}

	// =============================================================================
	// update
	// =============================================================================

	/**
	 * 初始化主画面
	 */
	@Override
	public final void init() {
		// The loader is started only on the first init, at the lowest thread priority, so repeated
		// inits do not start it twice.
		if (!loaderThread.isAlive()) {
			loaderThread.setPriority(1);
			loaderThread.start();
		}
		BillingManager.setActivity(midlet);
		BillingManager.setListener(this);
		// Posts message 0 to the midlet's handler.
		Message message = new Message();
		message.what = 0;
		midlet.messageHandler.sendMessage(message);
		Platform.clearTouchAreas();
		// The menu and back buttons are 45 px squares in the bottom-left and bottom-right corners.
		// They are created once and reused by every screen.
		if (menuButton == null) {
			menuButton = new TriStateTouch(5, Platform.getScreenHeight() - 45, 45, 45);
		}
		Platform.addTouchArea(menuButton);
		if (backButton == null) {
			backButton = new TriStateTouch(Platform.getScreenWidth() - 45,
					Platform.getScreenHeight() - 45, 45, 45);
		}
		Platform.addTouchArea(backButton);
		// Loader step 0 runs while the splash (state 1) is shown.
		loaderThread.setState(0);
		loaderThread.requestStep();
		state = 1;
	}

	/**
	 * 每帧更新
	 */
	@Override
	public final void show() {
		switch (state) {
		// 启动画面
		case 1:
			// On the splash, the menu button requests start and the back button requests back.
			if (menuButton.isStateOne()) {
				SplashScreen.requestStart();
			} else if (backButton.isStateOne()) {
				SplashScreen.requestBack();
			}
			// Result 1 enables sound and result 2 disables it, both at volume level 1. Result 3
			// moves on once the loader is idle: it builds the loading-screen sprites from
			// stageMap, requests loader step 1 and shows the loading screen (state 4).
			switch (SplashScreen.update()) {
			case 1:
				AudioManager2.getInstance();
				AudioManager2.setSoundEnabled(true);
				AudioManager2.getInstance().setVolumeLevel(1);
				break;
			case 2:
				AudioManager2.getInstance();
				AudioManager2.setSoundEnabled(false);
				AudioManager2.getInstance().setVolumeLevel(1);
				break;
			case 3:
				if (!loaderThread.isRequested()) {
					SplashScreen.release();
					frameCount = 0;
					if (logoSprite == null) {
						logoSprite = new TileLayer( stageMap);
						logoSprite.setTileIndex(0);
						logoSprite.setPhase(0);
					}

					if (barSprite == null) {
						barSprite = new TileLayer( stageMap);
						barSprite.setTileIndex(0);
						barSprite.setPhase(1);
						barSprite.setLoop(true);
					}
					if (barSprites == null) {
						short[][] rects = stageMap.getRectangles(0, 1, 0, 0, 0);
						barSprites = new TileLayer[rects.length];
						for (int i = 0; i < barSprites.length; i++) {
							barSprites[i] = new TileLayer( stageMap);
							barSprites[i].setTileIndex(0);
							barSprites[i].setPhase(2);
							barSprites[i].setOffset(rects[i][0], rects[i][1]);
							barSprites[i].setLoop(true);
							barSprites[i].setFrozenFlag(false);
						}
					}
					loaderThread.setState(1);
					loaderThread.requestStep();
					state = 4;
				}
				break;
			}
			break;
		case 2:
			if (menuButton.isStateOne()) {
				SplashScreen.requestStart();
			} else if (backButton.isStateOne()) {
				SplashScreen.requestBack();
			}
			// A result of 0 from the secondary splash exits the platform.
			switch (SplashScreen.updateSecondary()) {
			case 0:
				Platform.exit();
				break;
			}
			break;
		case 3:
			updatePause();
			break;
		// 加载动画
		case 4:
			frameCount++;
			logoSprite.advance();
			barSprite.advance();
			for (int i = 0; i < barSprites.length; i++) {
				barSprites[i].advance();
				// The flag is true for the lights below (frameCount/2)%5 and false for the rest,
				// so the count cycles 0 to 4 every ten frames. Example: at frame 6, lights 0, 1
				// and 2 are set.
				if (i >= (frameCount / 2) % 5) {
					barSprites[i].setFrozenFlag(false);
				} else {
					barSprites[i].setFrozenFlag(true);
				}
			}
			// Waits for both the loader to go idle and at least 90 frames, so the loading
			// animation always shows for a minimum time. It then releases the loading sprites and
			// stageMap, starts music "1" and plays the opening.
			if (!loaderThread.isRequested() && frameCount >= 90) {
				logoSprite.release();
				logoSprite = null;
				barSprite.release();
				barSprite = null;
				for (int i = 0; i < barSprites.length; i++) {
					barSprites[i].release();
					barSprites[i] = null;
				}
				barSprites = null;
				stageMap.release();
				stageMap = null;
				AudioManager2.playMusic("1");
				state = 5;
				OpeningScene.getInstance().registerRects();
			}
			break;
		case 5:
			OpeningScene.getInstance().update();
			if (OpeningScene.getInstance().isFinished()) {
				enterGameList();
			}
			break;
		case 6:
			OpeningScene.getInstance().update();
			// Only the first released arrow is handled. Arrow 0 steps forward and arrow 1 steps
			// back, and each wraps to 0 at plus or minus the list size, which keeps levelIndex
			// inside the range drawBackground relies on.
			for (int i = 0; i < scrollButtons.length; i++) {
				if (!scrollButtons[i].isStateThree()) {
					continue;
				}
				switch (i) {
				case 0:
					levelIndex++;
					if (levelIndex >= levelList.size()) {
						levelIndex = 0;
					}
					break;
				case 1:
					levelIndex--;
					if (levelIndex <= -levelList.size()) {
						levelIndex = 0;
					}
					break;
				}
				break;
			}
			for (int i = 0; i < levelButtons.length; i++) {
				if (levelButtons[i].isStateThree()) {
					// Same wrap as in drawBackground, turning the slot plus the scroll position
					// into a list index.
					int index = (i + levelIndex);
					if (index >= 0) {
						index = index % (levelList.size());
					} else {
						index = index % (levelList.size());
						index = levelList.size() + index;
					}
					Integer listItem = (Integer) levelList
							.elementAt(index);
					switch (listItem.intValue()) {
					// 开始游戏
					case 1:
						// Without product 0, progress is reset at every start. From the third play
						// on, product 0 is offered, and a failed purchase leaves the home screen
						// as it is without saving the carousel position.
						if (!BillingManager.isPurchased(0)) {
							GameProgress.getInstance().reset();
						}
						if (!BillingManager.isPurchased(0) && BillingManager.getPlayCount() >= 3) {
							if (!checkWithPaused(0)) {
								break;
							}
						}
						// Saved progress goes to mode select. Otherwise the story text is shown
						// first.
						if (GameProgress.getInstance().isLoaded()) {
							enterModeSelect();
						} else {
							enterCreditsState();
						}
						// Remembers the carousel position so returning home restores it.
						saveLevelIndex();
						break;
					// 退出
					case 2:
						Platform.clearTouchAreas();
						Platform.addTouchArea(backButton);
						if (pauseButtons == null) {
							short[][] rects = tileMap.getPoints(0, 1, 0);
							pauseButtons = new TriStateTouch[rects.length];
							for (int j = 0; j < pauseButtons.length; j++) {
								pauseButtons[j] = new TriStateTouch(rects[j][0], rects[j][1], rects[j][2], rects[j][3]);
							}
						}
						for (int j = 0; j < pauseButtons.length; j++) {
							Platform.addTouchArea(pauseButtons[j]);
						}
						state = 3;
						saveLevelIndex();
						break;
					case 3:
						// Items 3 and 4 only post messages 1 and 5 to the midlet handler and stay
						// on the home screen.
						Message message = new Message();
						message.what = 1;
						midlet.messageHandler.sendMessage(message);
						break;
					case 4:
						Message message0 = new Message();
						message0.what = 5;
						midlet.messageHandler.sendMessage(message0);
						break;
					// 商店
					case 5:
						enterStageSelect();
						saveLevelIndex();
						break;
					// 成就
					case 6:
						Platform.clearTouchAreas();
						Platform.addTouchArea(backButton);
						short[] rect = tileMap
								.getAnchor(7, 0, 0, 0, 0, 0, 0, 0, 0);
						getScoreBar().setAnchor(rect[0], rect[1]);
						getScoreBar().setOffset(0);
						Platform.addTouchArea(getScoreBar());
						// Name and description lines are wrapped once and cached for later visits.
						if (nameLines == null) { 
							nameLines = TextLayout.splitLines(tileMap, 5);
						}
						if (descLines == null) { 
							descLines = TextLayout.splitLines(tileMap, 6);
						}
						listVisibleCount = tileMap.getPartCount(7, 1);
						// The slider is reset just before, so the list opens at the top. The first
						// row is the number of rows that do not fit times offset over range.
						// Example: 12 entries, 4 visible and offset 50 of 100 give row 4.
						listOffset = Math.max(0, tileMap.getStringCount(4)
								- listVisibleCount)
								* getScoreBar().getOffset()
								/ getScoreBar().getRange();
						state = 10;
						saveLevelIndex();
						break;
					// 配置
					case 7:
						enterOptions();
						saveLevelIndex();
						break;
					case 8:
						enterMessageScreen();
						saveLevelIndex();
						break;
					case 9:
						Platform.clearTouchAreas();
						short[] anchor1 = tileMap
								.getAnchor(10, 0, 0, 0, 0, 0, 0, 0, 0);
						getScoreBar().setAnchor(anchor1[0], anchor1[1]);
						Platform.addTouchArea(getScoreBar());
						Platform.addTouchArea(backButton);
						getScoreBar().setOffset(0);
						short[][] rects4 = tileMap.getPoints(10, 0, 0);
						// Visible lines are the view height divided by the line height. The info
						// text is wrapped once to the line width.
						visibleLines = (rects4[1][3] / rects4[0][3]);
						if (infoItems == null) { 
							infoItems = TextLayout.wrapText(tileMap, 1, 1,
									rects4[0][2]);
						}
						messageIndex = 0;
						state = 12;
						saveLevelIndex();
						break;
					}
					break;
				}
			}
			updateShake();
			if (backButton.isStateThree()) {
				// The back button on the home screen opens the exit confirmation (state 18).
				initGameScreen();
			}
			break;
		case 7:
			OpeningScene.getInstance().update();
			textScroll++;
			// 文本滚动完或点击画面后进入关卡选择
			if (textScroll > textTotalSize || fullScreenRect.isStateOne()) {
				pendingAction = 0;
				enterLevelSelect();
			}
			break;
		// 关卡选择画面
		case 8:
			markSprite.advance();
			starSprite.advance();
			for (int i = 0; i < levelSprites.length; i++) {
				for (int j = 0; j < levelSprites[i].length; j++) {
					levelSprites[i][j].advance();
				}
			}
			// Each slide-in tween grows by one per frame until full: leftTween once a world is
			// chosen, rightTween once a stage is chosen.
			if (selectedLevel >= 0 && !leftTween.isFull()) {
				leftTween.add(1);
			}
			if (GameProgress.getInstance().getStage() >= 0 && !rightTween.isFull()) {
				rightTween.add(1);
			}
			for (int i = 0; i < worldRects.length; i++) {
				if (worldRects[i].isStateOne()) {
					// Choosing a different world clears the stage and replays the level list
					// slide. Tapping the current world changes nothing.
					if (selectedLevel != i) {
						selectedLevel = i;
						GameProgress.getInstance().setStage(-1);
						leftTween.setValue(0);
					}
					break;
				}
			}
			// Level taps count only after the list has finished sliding in, and only for unlocked
			// stages. A new stage replays the start button slide.
			if (leftTween.isFull() && selectedLevel >= 0) {
				for (int i = 0; i < levelRects.length; i++) {
					if (levelRects[i].isStateThree()) {
						if (GameProgress.getInstance().isUnlocked(
								selectedLevel * 6 + i)) {
							if (GameProgress.getInstance().getStage() != selectedLevel * 6 + i) {
								GameProgress.getInstance().setStage(
										selectedLevel * 6 + i);
								rightTween.setValue(0);
							}
							break;
						}
					}

				}
			}
			for (int i = 0; i < navRects.length; i++) {
				if (navRects[i].isStateThree()) {
					switch (i) {
					case 0:
						if (BillingManager.isPurchased(0)) {
							enterStageSelect();
						}
						break;
					case 1:
						// The start button works only after its slide-in. Without product 0, any
						// stage after the first requires that purchase, and a failure returns
						// home. Success opens the curtain transition into battle (state 17).
						if (rightTween.isFull() && GameProgress.getInstance().getStage() >= 0) {
							if (!BillingManager.isPurchased(0) && GameProgress.getInstance().getStage() > 0) {
								if (!checkWithPaused(0)) {
									enterGameList();
									break;
								}
							}
							enterResult(17);
						}
						break;
					}
					break;
				}
			}
			if (backButton.isStateThree()) {
				enterGameList();
			}
			break;
		// 商店
		case 9:
			// While the purchase dialog is open, only its buttons and back are handled, and the
			// break skips the rest of the shop logic for that frame. Accepting unlocks the item,
			// subtracts its price from the coins and saves progress.
			if (confirmPending) {
				for (int i = 0; i < confirmRects.length; i++) {
					if (confirmRects[i].isStateOne()) {
						switch (i) {
						case 0:
							GameData.unlock(selectedStage);
							GameData.setCoinLimit(GameData.getCoinLimit() - GameData.getPrice(selectedStage));
							confirmPending = false;
							GameProgress.getInstance().save();
							break;
						case 1:
							confirmPending = false;
							break;
						}
					}
				}
				if (backButton.isStateThree()) {
					confirmPending = false;
				}
				break;
			}
			// advance() is called on cursorSprite and on the coin sprite returned by
			// getCursorSprite().
			cursorSprite.advance();
			getCursorSprite().advance();
			for (int i = 0; i < menuRects.length; i++) {
				if (menuRects[i].isStateOne()) {
					// Switching tabs clears the selection and scrolls back to the top.
					if (selectedChapter != i) {
						selectedChapter = i;
						selectedStage = -1;
						getScoreBar().setOffset(0);
						stageScrollOffset = 0;
					}
					break;
				}
			}
			for (int i = 0; i < chapterRects.length; i++) {
				if (chapterRects[i].isStateOne()) {
					// Taps on empty slots are ignored. Otherwise the global item index is the
					// scroll position plus the slot plus the item counts of the earlier tabs.
					if (stageScrollOffset + i < GameData.rateValues[selectedChapter]) {
						selectedStage = stageScrollOffset + i;
						for (int j = 0; j < selectedChapter; j++) {
							selectedStage += GameData.rateValues[j];
						}
					}
					break;
				}
			}
			// 按滚动条位置计算列表起点（两列）
			stageScrollOffset = getScoreBar().getOffset()
					* ((Math.max(0, GameData.rateValues[selectedChapter]
							- chapterRects.length) + 1) / 2 + 1)
					/ (getScoreBar().getRange() + 1)
					* 2;
			// Buying is blocked for item 25 until item 9 is owned, and is offered only for a
			// selected item that is not yet owned when the buy button is released.
			if ((selectedStage != 25 || GameData.isUnlocked(9))) {
				if (selectedStage >= 0 && !GameData.isUnlocked(selectedStage)) {
					if (menuButton.isStateThree()) {
						// Item 15 can only be unlocked through product 1, which also unlocks every
						// stage. Other items open the coin dialog if affordable. Otherwise they
						// use product item+2, unlocking at once if that product was already
						// bought.
						if (selectedStage == 15) {
							if (BillingManager.isPurchased(1)) {
								GameData.unlock(selectedStage);
								GameProgress.getInstance().unlockAllStages();
								GameProgress.getInstance().save();
							} else {
								// The result of the purchase call is ignored here. A successful
								// purchase is applied later in onBillingResult, which unlocks
								// selectedStage.
								checkWithPaused(1);
							}
						} else {
							if (GameData.getCoinLimit() >= GameData.getPrice(selectedStage)) {
								confirmPending = true;
							} else {
								int monetizationIndex = selectedStage + 2;
								if (BillingManager.isPurchased(monetizationIndex)) {
									GameData.unlock(selectedStage);
									GameProgress.getInstance().save();
								} else {
									checkWithPaused(monetizationIndex);
								}
							}
						}
					}
				}
			}
			// The back button returns to whichever screen opened the shop. Action 3 matches no
			// branch in enterLevelSelect, so the previous world and stage stay selected.
			if (backButton.isStateThree()) {
				if (previousState == 6) {
					enterGameList();
				} else if (previousState == 8) {
					pendingAction = 3;
					enterLevelSelect();
				}
			}
			break;
		// 成就
		case 10:
			updateSprites();
			// Recomputed every frame from the slider, with the same formula used when the list
			// opens.
			listOffset = Math
					.max(0, tileMap.getStringCount(4)
							- listVisibleCount)
					* getScoreBar().getOffset()
					/ (getScoreBar().getRange());
			if (backButton.isStateThree()) {
				enterGameList();
			}
			break;
		case 11:
			updateMessage();
			break;
		case 12:
			updateSprites();
			// The first info line follows the slider: the lines that do not fit times offset over
			// range.
			messageIndex = Math.max(0, infoItems.length - visibleLines)
					* getScoreBar().getOffset()
					/ getScoreBar().getRange();
			if (backButton.isStateThree()) {
				enterGameList();
			}
			break;
		case 13:
			updateOptions();
			break;
		case 14:
			updateModeSelect();
			break;
		case 15:
			updateSubmenu();
			break;
		// 转场动画
		case 16:
			updateSprites();
			portraitSprite.advance();
			transitionBand.advance();
			transitionCurtain.advance();
			// While the curtain is in phase 4, the photo sweeps back and forth over 15-step
			// halves. Pass 0 accelerates from 0 to W/2 with value squared, then decelerates to W
			// with remaining squared. Pass 1 mirrors this back to 0. The tween restarts at each
			// midpoint and end. Example: with W 240 and value 5, x = 120*25/225 = 13.
			if (transitionCurtain.getPhase() == 4) {
				curtainTween.add(1);
				if (transitionPhase == 0) {
					if (curtainPosition.getX() < Platform.getScreenWidth() / 2) {
						curtainPosition.setX(Platform.getScreenWidth() / 2
								* IntMath.power(curtainTween.getValue(), 2)
								/ IntMath.power(curtainTween.getMax(), 2));
						if (curtainPosition.getX() == Platform.getScreenWidth() / 2) {
							curtainTween.setValue(0);
						}
					} else {
						curtainPosition
								.setX(Platform.getScreenWidth()
										- Platform.getScreenWidth()
										/ 2
										* IntMath.power(curtainTween.getRemaining(), 2)
										/ IntMath.power(curtainTween.getMax(),
												2));
						if (curtainPosition.getX() == Platform.getScreenWidth()) {
							curtainTween.setValue(0);
							transitionPhase = 1;
						}
					}
				} else if (transitionPhase == 1) {
					if (curtainPosition.getX() > Platform.getScreenWidth() / 2) {
						curtainPosition
								.setX(Platform.getScreenWidth()
										- Platform.getScreenWidth()
										/ 2
										* IntMath.power(curtainTween.getValue(), 2)
										/ IntMath.power(curtainTween.getMax(),
												2));
						if (curtainPosition.getX() == Platform.getScreenWidth() / 2) {
							curtainTween.setValue(0);
						}
					} else {
						curtainPosition.setX(Platform.getScreenWidth()
								/ 2
								* IntMath.power(curtainTween.getRemaining(), 2)
								/ IntMath.power(curtainTween.getMax(), 2));
						if (curtainPosition.getX() == 0) {
							curtainTween.setValue(0);
							transitionPhase = 0;
						}
					}
				}
				// The curtain itself moves left 5 px per frame and switches to phase 5 once it
				// passes the screen's middle.
				transitionCurtain.setOffset(transitionCurtain.getOffsetX() - 5,
						transitionCurtain.getOffsetY());
				if (transitionCurtain.getOffsetX() < Platform.getScreenWidth() / 2) {
					transitionCurtain.setPhase(5);
				}
			} else if (transitionCurtain.getPhase() == 5) {
				// In phase 5 the photo chases the curtain's x by at most 60 px per frame in either
				// direction. The curtain loops in phase 6 once its phase-5 animation finishes.
				if (transitionCurtain.getOffsetX() > curtainPosition.getX()) {
					curtainPosition.setX(Math.min(transitionCurtain.getOffsetX(),
							curtainPosition.getX() + 60));
				} else if (transitionCurtain.getOffsetX() < curtainPosition
						.getX()) {
					curtainPosition.setX(Math.max(transitionCurtain.getOffsetX(),
							curtainPosition.getX() - 60));
				}
				if (transitionCurtain.isFinished()) {
					transitionCurtain.setPhase(6);
					transitionCurtain.setLoop(true);
				}
			} else if (transitionCurtain.getPhase() == 6) {
				// In phase 6 the curtain moves left 20 px per frame, and the photo follows only
				// while it is more than 30 px to the right of the curtain.
				transitionCurtain.setOffset(transitionCurtain.getOffsetX() - 20,
						transitionCurtain.getOffsetY());
				if (curtainPosition.getX() > transitionCurtain.getOffsetX() + 30) {
					curtainPosition.setX(curtainPosition.getX() - 20);
				}
			}
			// The transition ends only when the curtain is past x -60 and the loader step
			// requested in enterResult has finished. It then enters battle, goes home, or
			// otherwise opens level select.
			if ((transitionCurtain.getOffsetX() < -60) && !loaderThread.isRequested()) {
				if (returnState == 17) {
					GameScene.getInstance().initBattle();
					state = 17;
					break;
				}
				if (returnState == 6) {
					enterGameList();
					break;
				}
				enterLevelSelect();
			}
			break;
		case 17:
			GameScene.getInstance().tick();
			break;
		case 18:
			updateGameButtons();
			break;
		case 19:
			switch (bonusState) {
			case 0:
				// In the bonus dialog, button 0 starts the roll and removes the back button.
				// Button 1 goes straight to the shop, restoring its slider and buy button and
				// removing the bonus buttons.
				for (int i = 0; i < bonusRects.length; i++) {
					if (bonusRects[i].isStateOne()) {
						switch (i) {
						case 0:
							bonusState = 3;
							Platform.removeTouchArea(backButton);
							break;
						case 1:
							state = 9;
							Platform.addTouchArea(getScoreBar());
							Platform.addTouchArea(menuButton);
							for (int j = 0; j < bonusRects.length; j++) {
								Platform.removeTouchArea(bonusRects[j]);
							}

							break;
						}
					}
				}
				break;
			case 3: {
				// The roll runs once per frame until it lands. A number below 5 wins 2000 coins
				// (state 1), a number from 5 to 9 gives state 2, and anything else keeps rolling.
				// The back button comes back when the roll ends.
				int number = MathUtils.randomInt(100);
				if (number < 5) {
					bonusState = 1;
					GameData.setCoinLimit(GameData.getCoinLimit() + 2000);
					Platform.addTouchArea(backButton);
				} else if (number < 10) {
					Platform.addTouchArea(backButton);
					bonusState = 2;
				}
				break;
			}
			}

			// Back is ignored while rolling. Otherwise it leaves for the shop with the same
			// re-registration as button 1.
			if (bonusState != 3 && backButton.isStateThree()) {
				state = 9;
				Platform.addTouchArea(getScoreBar());
				Platform.addTouchArea(menuButton);
				for (int i = 0; i < bonusRects.length; i++) {
					Platform.removeTouchArea(bonusRects[i]);
				}

			}
			break;
		}
	}

	/**
	 * 以 4x4 平铺绘制遮罩图案
	 */
	public final void drawTiles(Graphics g) {
		// Tiles the pattern over a 4 by 4 grid of quarter-screen cells. Example: a 240 by 320
		// screen gives 60 by 80 cells. tileData must hold at least one full cell, with rows of the
		// cell width.
		int tx = Platform.getScreenWidth() >> 2;
		int ty = Platform.getScreenHeight() >> 2;
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				g.drawRgb(tileData, tx, tx * x, ty * y, tx, ty);
			}
		}

	}

	/**
	 * @see com.calvotor.mobile.framework.Scene#hide()
	 */
	@Override
	public final void hide() {
		// The full-screen press tracker is created once and added again on every hide.
		if (overlay == null) {
			overlay = new PressTracker(0, Platform.getScreenWidth(), Platform.getScreenHeight(),
					1);
		}
		Platform.addTouchArea(overlay);
	}

	/**
	 * 进入转场
	 */
	public final void enterResult(int returnState) {
		SoundManager.stopAll();
		// The transition texts are wrapped once to the portrait's text width, and one group is
		// picked at random for each transition.
		if (endingTexts == null) {
			short[][] rects = tileMap.getPoints(3, 9, 0);
			endingTexts = TextLayout.wrapAll(tileMap, 11, rects[1][2]);
		}
		this.returnState = returnState;
		progressIndex = MathUtils.randomInt(endingTexts.length);
		// The photo sweep uses 15 steps per half and starts in pass 0.
		curtainTween.setValue(0);
		curtainTween.setMax(15);
		transitionPhase = 0;
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].setStep(0);
			sprites[i].setLoop(true);
		}
		// The transition sprites are created on first use. Their phases are reset on every call so
		// each transition starts from the beginning.
		if (portraitSprite == null) {
			portraitSprite = new TileLayer( tileMap);
			portraitSprite.setTileIndex(3);
			portraitSprite.setPhase(2);
		}
		portraitSprite.setStep(0);
		portraitSprite.setLoop(true);
		if (transitionSprite == null) {
			transitionSprite = new TileLayer( tileMap);
			transitionSprite.setTileIndex(3);
			transitionSprite.setPhase(0);
		}
		if (transitionBand == null) {
			transitionBand = new TileLayer( tileMap);
			transitionBand.setTileIndex(3);
		}
		transitionBand.setPhase(1);
		transitionBand.setLoop(true);
		if (transitionCurtain == null) {
			transitionCurtain = new TileLayer( tileMap);
			transitionCurtain.setTileIndex(28);
		}
		transitionCurtain.setPhase(4);
		transitionCurtain.setLoop(true);
		// The curtain starts at the (3,0,0,1) anchor, with the photo at x 0 on the same row.
		short[] rect1 = tileMap.getAnchor(3, 0, 0, 1, 0, 0, 0, 0, 0);
		transitionCurtain.setOffset(rect1[0], rect1[1]);
		curtainPosition.setX(0);
		curtainPosition.setY(rect1[1]);
		GameScene.getInstance().setSpriteSet(tileMap);
		// Loader step 2 prepares the battle and step 3 prepares a menu return. show() waits for
		// the step before leaving state 16.
		if (returnState == 17) {
			loaderThread.setState(2);
		} else {
			loaderThread.setState(3);
		}
		loaderThread.requestStep();
		state = 16;
	}

	// =============================================================================
	// enterGameList
	// =============================================================================
	/**
	 * 进入首页画面
	 */
	public final void enterGameList() {
		// Music "1" starts each time the home screen is entered.
		AudioManager2.playMusic("1");
		Platform.clearTouchAreas();
		Platform.addTouchArea(backButton);
		// Carousel slots are built once at the first image size. The arrows use image sizes 2 and
		// 3.
		if (levelButtons == null) {
			short[][] rects = tileMap.getRectangles(2, 0, 0, 0, 0);
			levelButtons = new TriStateTouch[rects.length];
			for (int i = 0; i < levelButtons.length; i++) {
				levelButtons[i] = new TriStateTouch(rects[i][0], rects[i][1],
						images[0].getFirst(), images[0].getSecond());
			}
		}
		for (int i = 0; i < levelButtons.length; i++) {
			Platform.addTouchArea(levelButtons[i]);
		}
		if (scrollButtons == null) {
			short[][] rects4 = tileMap.getRectangles(2, 0, 1, 0, 0);
			scrollButtons = new TriStateTouch[rects4.length];
			scrollButtons[0] = new TriStateTouch(rects4[0][0], rects4[0][1],
					images[2].getFirst(), images[2].getSecond());
			scrollButtons[1] = new TriStateTouch(rects4[1][0], rects4[1][1],
					images[3].getFirst(), images[3].getSecond());
		}
		for (int i = 0; i < scrollButtons.length; i++) {
			Platform.addTouchArea(scrollButtons[i]);
		}
		// The carousel lists items 1 to 9. Item 5 appears only with product 0, and 10 is never
		// added. Example: without the purchase the list is 1, 2, 3, 4, 6, 7, 8, 9.
		levelList.removeAllElements();
		for (int i = 1; i <= 10; i++) {
			if (i != 10) {
				if ((i != 5 || BillingManager.isPurchased(0))) {
					levelList.addElement(new Integer(i));
				}
			}
		}
		// A saved position is reused only if it is in range. It is then set to minus the size,
		// which is out of range, so the next entry starts at 0 unless saveLevelIndex runs first.
		if (savedLevelIndex <= -levelList.size()
				|| savedLevelIndex >= levelList.size()) {
			levelIndex = 0;
		} else {
			levelIndex = savedLevelIndex;
		}
		initShake();
		savedLevelIndex = -levelList.size();
		state = 6;
	}

	// =============================================================================
	// getScoreBar
	// =============================================================================
	/**
	 * 滚动条
	 * 
	 * @return
	 */
	public final DragSlider getScoreBar() {
		// The slider is created once from the track height (sequence 3) and the thumb width and
		// height (sequence 4). Every screen that uses it re-anchors it and resets its offset on
		// entry.
		if (hudBar == null) {
			short[] rect2 = tileMap.getBounds(0, 4, 0, 0, 0, 0, 0);
			short[] rect1 = tileMap.getBounds(0, 3, 0, 0, 0, 0, 0);
			hudBar = new DragSlider( rect1[3], rect2[2],
					rect2[3]);
		}
		return hudBar;
	}

	// =============================================================================
	// getCursorSprite
	// =============================================================================
	/**
	 * 商店画面金币动画
	 * 
	 * @return
	 */
	public final TileLayer getCursorSprite() {
		// The coin animation in the shop is created on first use with looping phase 5.
		if (cursorBar == null) {
			cursorBar = new TileLayer( tileMap);
			cursorBar.setTileIndex(6);
			cursorBar.setPhase(5);
			cursorBar.setLoop(true);
		}
		return cursorBar;
	}

	// =============================================================================
	// enterMessageScreen
	// =============================================================================
	/**
	 * 设定信息
	 */
	public final void enterMessageScreen() {
		Platform.clearTouchAreas();
		short[] rect = tileMap.getAnchor(9, 0, 0, 0, 0, 0, 0, 0, 0);
		getScoreBar().setAnchor(rect[0], rect[1]);
		Platform.addTouchArea(getScoreBar());
		getScoreBar().setOffset(0);
		Platform.addTouchArea(backButton);
		short[][] rects4 = tileMap.getPoints(9, 0, 0);
		// Visible lines are the view height divided by the line height. The text is wrapped once
		// to the view width.
		visibleLines = (rects4[1][3] / rects4[0][3]);
		if (messages == null) { 
			messages = TextLayout.wrapText(tileMap, 1, 0, rects4[0][2]);
		}
		messageIndex = getScoreBar().getOffset()
				* Math.max(0, messages.length - visibleLines)
				/ getScoreBar().getRange();
		// Records where the screen was opened from, which decides the background and the back
		// action. During battle (17) the state is left unchanged.
		previousState = state;
		if (previousState != 17) {
			state = 11;
		}
	}

	// =============================================================================
	// updateMessage
	// =============================================================================
	/**
	 * 信息
	 */
	public final void updateMessage() {
		updateSprites();
		// Same first-line formula as the info screen, recomputed every frame from the slider.
		messageIndex = Math.max(0, messages.length - visibleLines)
				* getScoreBar().getOffset()
				/ getScoreBar().getRange();
		// Back returns to the battle menu when the screen was opened from battle, and otherwise
		// returns home.
		if (backButton.isStateThree()) {
			if (previousState == 17) {
				GameScene.getInstance().startMenu();
			} else {
				enterGameList();
			}
		}
	}

	// =============================================================================
	// enterOptions
	// =============================================================================
	/**
	 * 选项
	 */
	public final void enterOptions() {
		// All sound stops when options open. The option buttons are built once from point group
		// (8,0,0).
		SoundManager.stopAll();
		Platform.clearTouchAreas();
		Platform.addTouchArea(backButton);
		if (optionRects == null) {
			short[][] rects = tileMap.getPoints(8, 0, 0);
			optionRects = new TriStateTouch[rects.length];
			for (int i = 0; i < optionRects.length; i++) {
				optionRects[i] = new TriStateTouch(rects[i][0], rects[i][1],
						rects[i][2], rects[i][3]);
			}
		}
		for (int i = 0; i < optionRects.length; i++) {
			Platform.addTouchArea(optionRects[i]);
		}
		previousState = state;
		if (previousState != 17) {
			state = 13;
		}
	}

	// =============================================================================
	// updateOptions
	// =============================================================================
	/**
	 * 选项
	 */
	public final void updateOptions() {
		updateSprites();
		// Only the first pressed option acts. Option 0 toggles sound and option 1 cycles the
		// volume through 0, 1 and 2.
		for (int i = 0; i < optionRects.length; i++) {
			if (!optionRects[i].isStateOne())
				continue;
			switch (i) {
			case 0:
				AudioManager2.getInstance();
				AudioManager2.getInstance();
				AudioManager2.setSoundEnabled(!SoundManager
						.isEnabled());
				break;
			case 1:
				AudioManager2.getInstance().setVolumeLevel(
						(AudioManager2.getInstance().getVolumeLevel() + 1) % 3);
				break;
			}
			break;
		}
		if (backButton.isStateThree()) {
			if (previousState == 17) {
				GameScene.getInstance().startMenu();
			} else {
				enterGameList();
			}
		}
	}

	// =============================================================================
	// setPendingAction
	// =============================================================================
	/**
	 * @param pendingAction
	 *            the pendingAction to set
	 */
	public final void setPendingAction(int pendingAction) {
		// Read by enterLevelSelect: 0 selects nothing, 1 selects the next stage, 2 selects the
		// current world, and any other value keeps the previous selection.
		this.pendingAction = pendingAction;
	}

	public final void saveLevelIndex() {
		// Stores the carousel position that enterGameList restores.
		savedLevelIndex = levelIndex;
	}

	public final void updateSprites() {
		// Advances the edge animations that drawSpriteList draws.
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].advance();
		}

	}

	// =============================================================================
	// enterCreditsState
	// =============================================================================
	/**
	 * 进入滚动文本画面
	 */
	private void enterCreditsState() {
		// Plays music "5", and any tap on the screen skips the text.
		AudioManager2.playMusic("5");
		Platform.clearTouchAreas();
		if (fullScreenRect == null) {
			fullScreenRect = new TriStateTouch(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
		}
		Platform.addTouchArea(fullScreenRect);
		if (textSprite == null) {
			textSprite = new TileLayer( tileMap);
			textSprite.setTileIndex(4);
			textSprite.setPhase(0);
		}
		if (textLines == null) {
			short[][] rects = tileMap.getPoints(4, 0, 0);
			textLines = TextLayout.wrapText(tileMap, 2, 0, rects[0][2]);
			// The total is all lines plus one window height, so the text ends once the last line
			// has scrolled above the window.
			textTotalSize = rects[0][3] * textLines.length + rects[1][3];
		}
		textScroll = 0;
		state = 7;
	}

	// =============================================================================
	// enterStageSelect
	// =============================================================================
	/**
	 * 进入商店画面
	 */
	private void enterStageSelect() {
		// The shop registers its tab buttons, the slider, the back and buy buttons, the item slots
		// and the dialog buttons. The dialog buttons stay registered, but show() reads them only
		// while confirmPending is set.
		Platform.clearTouchAreas();
		if (menuRects == null) {
			short[][] rects = tileMap.getPoints(6, 0, 0);
			menuRects = new TriStateTouch[rects.length];
			for (int i = 0; i < menuRects.length; i++) {
				menuRects[i] = new TriStateTouch(rects[i][0], rects[i][1],
						rects[i][2], rects[i][3]);
			}
		}
		for (int i = 0; i < menuRects.length; i++) {
			Platform.addTouchArea(menuRects[i]);
		}
		short[] rect = tileMap.getAnchor(6, 0, 0, 1, 0, 0, 0, 0, 0);
		getScoreBar().setAnchor(rect[0], rect[1]);
		getScoreBar().setOffset(0);
		Platform.addTouchArea(getScoreBar());
		Platform.addTouchArea(backButton);

		Platform.addTouchArea(menuButton);
		if (chapterRects == null) {
			short[][] rects = tileMap.getRectangles(6, 1, 0, 0, 0);
			short[] rect4 = tileMap.getBounds(6, 37, 0, 0, 0, 0, 0);
			chapterRects = new TriStateTouch[rects.length];
			for (int i = 0; i < chapterRects.length; i++) {
				// Every slot uses the size of bounds (6,37).
				chapterRects[i] = new TriStateTouch(rects[i][0], rects[i][1],
						rect4[2], rect4[3]);
			}
		}
		for (int i = 0; i < chapterRects.length; i++) {
			Platform.addTouchArea(chapterRects[i]);
		}
		if (confirmRects == null) {
			short[][] rects5 = tileMap.getPoints(6, 55, 0);
			confirmRects = new TriStateTouch[rects5.length];
			for (int i = 0; i < confirmRects.length; i++) {
				confirmRects[i] = new TriStateTouch(rects5[i][0], rects5[i][1],
						rects5[i][2], rects5[i][3]);
			}
		}
		for (int i = 0; i < confirmRects.length; i++) {
			Platform.addTouchArea(confirmRects[i]);
		}

		if (stageNames == null) {
			short[] rect4 = tileMap.getBounds(6, 36, 0, 0, 0, 0, 0);
			stageNames = TextLayout.wrapAll(tileMap, 3, rect4[2]);
		}
		if (cursorSprite == null) {
			cursorSprite = new TileLayer( tileMap);
			cursorSprite.setTileIndex(6);
			cursorSprite.setPhase(6);
			cursorSprite.setLoop(true);
		}
		// Each visit opens on the first tab with nothing selected and no dialog open.
		confirmPending = false;
		selectedChapter = 0;
		selectedStage = -1;
		// Same two-per-row scroll formula as in show(), with the halving written as a shift. With
		// the offset just reset, the start is 0.
		stageScrollOffset = getScoreBar().getOffset()
		* (((Math.max(0, GameData.rateValues[selectedChapter]
				- chapterRects.length) + 1) >> 1) + 1)
		/ (getScoreBar().getRange() + 1)
		* 2;
		// Remembered so the back button can return to the home screen or to level select.
		previousState = state;
		state = 9;
	}

	// =============================================================================
	// enterLevelSelect
	// =============================================================================
	/**
	 * 进入关卡选择画面
	 */
	private void enterLevelSelect() {
		// Both slide-ins restart with a maximum of 3, so they finish after three frames.
		AudioManager2.playMusic("5");
		leftTween.setValue(0);
		leftTween.setMax(3);
		rightTween.setValue(0);
		rightTween.setMax(3);
		// 按钮
		Platform.clearTouchAreas();
		Platform.addTouchArea(backButton);
		if (worldRects == null) {
			short[][] rects = tileMap.getPoints(5, 1, 0);
			worldRects = new TriStateTouch[rects.length];
			for (int i = 0; i < worldRects.length; i++) {
				worldRects[i] = new TriStateTouch(rects[i][0], rects[i][1],
						rects[i][2], rects[i][3]);
			}
		}
		for (int i = 0; i < worldRects.length; i++) {
			Platform.addTouchArea(worldRects[i]);
		}
		if (levelRects == null) {
			short[][] rects = tileMap.getRectangles(5, 1, 1, 0, 0);
			levelRects = new TriStateTouch[rects.length];
			for (int i = 0; i < levelRects.length; i++) {
				levelRects[i] = new TriStateTouch(rects[i][0], rects[i][1], images[5].getFirst(),images[5].getSecond());
			}
		}
		for (int i = 0; i < levelRects.length; i++) {
			Platform.addTouchArea(levelRects[i]);
		}
		if (navRects == null) {
			short[][] rects = tileMap.getRectangles(5, 1, 0, 0, 0);
			navRects = new TriStateTouch[rects.length];
			for (int i = 0; i < navRects.length; i++) {
				switch (i) {
				case 0:
					navRects[i] = new TriStateTouch(rects[i][0], rects[i][1], images[11].getFirst(),images[11].getSecond());
					break;
				case 1:
					navRects[i] = new TriStateTouch(rects[i][0], rects[i][1], images[6].getFirst(),images[6].getSecond());
					break;
				default:
					navRects[i] = new TriStateTouch(rects[i][0], rects[i][1],1,1);
					break;
				}
			}
		}
		for (int i = 0; i < navRects.length; i++) {
			Platform.addTouchArea(navRects[i]);
		}
		if (starSprite == null) {
			starSprite = new TileLayer( tileMap);
			starSprite.setTileIndex(5);
			starSprite.setPhase(1);
			starSprite.setLoop(true);
		}
		if (markSprite == null) {
			markSprite = new TileLayer( tileMap);
			markSprite.setTileIndex(5);
			markSprite.setPhase(7);
			markSprite.setLoop(true);
		}
		// One decoration group per animation in tileMap, each group's parts from (5,i) and phase
		// 2+i. Each part starts on a random step so the parts do not animate in lockstep.
		if (levelSprites == null) {
			levelSprites = new TileLayer[tileMap.getAnimationCount()][];
			for (int i = 0; i < levelSprites.length; i++) {
				levelSprites[i] = new TileLayer[tileMap.getPartCount(5, i)];
				short[][] rects = tileMap.getRectangles(5, 0, i, 0, 0);
				for (int j = 0; j < levelSprites[i].length; j++) {
					levelSprites[i][j] = new TileLayer( tileMap);
					levelSprites[i][j].setTileIndex(5);
					levelSprites[i][j].setPhase(2 + i);
					levelSprites[i][j].setStep(MathUtils.randomInt(levelSprites[i][j].getMapWidth()));
					levelSprites[i][j].setLoop(true);
					levelSprites[i][j].setOffset(rects[j][0], rects[j][1]);
				}
			}
		}

		// 0：不选中；1：选中下一关；2：选中当前关卡所在的世界
		if (pendingAction == 0) {
			GameProgress.getInstance().setStage(-1);
			selectedLevel = -1;
		} else if (pendingAction == 1) {
			// The next stage is capped at the last unlocked stage, and its world is the index
			// divided by six. Example: stage 5 with 10 unlocked gives 6, which is world 1.
			int stageIndex = Math.min(GameProgress.getInstance().getStage() + 1, GameProgress.getInstance().getUnlockedCount() - 1);
			selectedLevel = stageIndex / 6;
			GameProgress.getInstance().setStage(stageIndex);
		} else if (pendingAction == 2) {
			selectedLevel = GameProgress.getInstance().getWorld();
		}
		state = 8;
	}

	// =============================================================================
	// updateSubmenu
	// =============================================================================
	/**
	 * 重新开始确认画面
	 */
	private void updateSubmenu() {
		// Restart confirmation (state 15). Button 0 resets progress and shows the story text
		// again. Button 1 and back return to mode select.
		updateSprites();
		for (int i = 0; i < pauseRects.length; i++) {
			if (!pauseRects[i].isStateOne()) {
				continue;
			}
			switch (i) {
			case 0:
				GameProgress.getInstance().reset();
				enterCreditsState();
				break;
			case 1:
				enterModeSelect();
				break;
			}
			break;
		}
		// 返回按钮
		if (backButton.isStateThree()) {
			enterModeSelect();
		}
	}

	// =============================================================================
	// enterModeSelect
	// =============================================================================
	/**
	 * 进入模式选择画面
	 */
	private void enterModeSelect() {
		// Mode buttons are built once from point group (2,11,0).
		Platform.clearTouchAreas();
		Platform.addTouchArea(backButton);
		if (titleRects == null) {
			short[][] rects = tileMap.getPoints(2, 11, 0);
			titleRects = new TriStateTouch[rects.length];
			for (int i = 0; i < titleRects.length; i++) {
				titleRects[i] = new TriStateTouch(rects[i][0], rects[i][1],
						rects[i][2], rects[i][3]);
			}
		}
		for (int i = 0; i < titleRects.length; i++) {
			Platform.addTouchArea(titleRects[i]);
		}
		state = 14;

	}

	// =============================================================================
	// updateModeSelect
	// =============================================================================
	/**
	 * 模式选择画面
	 */
	private void updateModeSelect() {
		// Mode 0 opens the restart confirmation, building its buttons from point group (0,1,0)
		// once. Mode 1 opens level select with nothing selected, and back returns home.
		updateSprites();
		for (int i = 0; i < titleRects.length; i++) {
			if (!titleRects[i].isStateOne())
				continue;
			switch (i) {
			case 0:
				Platform.clearTouchAreas();
				Platform.addTouchArea(backButton); 
				if (pauseRects == null) {
					short[][] rects = tileMap.getPoints(0, 1, 0);
					pauseRects = new TriStateTouch[rects.length];
					for (int j = 0; j < pauseRects.length; j++) {
						pauseRects[j] = new TriStateTouch(rects[j][0], rects[j][1], rects[j][2],
										rects[j][3]);
					}
				}
				for (int j = 0; j < pauseRects.length; j++) {
					Platform.addTouchArea(pauseRects[j]);
				}
				state = 15;
				break;
			case 1:
				pendingAction = 0;
				enterLevelSelect();
				break;
			}
			break;
		}
		// 返回按钮
		if (backButton.isStateThree()) {
			enterGameList();
		}
	}

	/**
	 * 回到前台时恢复声音
	 */
	@Override
	public final void restore() {
		// In battle, restoring is handed to the battle scene. Otherwise the last sound resumes,
		// except during loading, transition, the secondary splash and options.
		if (state == 17) {
			GameScene.getInstance().update();
		} else if (state != 4 && state != 16 && state != 2 && state != 13) {
			SoundManager.resumeLast();
		}
	}

	/**
	 * 购买结果
	 */
	@Override
	public final void onBillingResult(int result) {
		// Result 1 also unlocks every stage. Any positive result unlocks the item in
		// selectedStage, as last set by the shop, and saves progress.
		if (result == 1) {
			GameProgress.getInstance().unlockAllStages();
		}
		if (result > 0) {
			GameData.unlock(selectedStage);
			GameProgress.getInstance().save();
		}
	}

	/**
	 * @see com.calvotor.mobile.framework.Scene#resume()
	 */
	@Override
	public final void resume() {
		SplashScreen.openLink();
	}

	/**
	 * 获取菜单按钮
	 */
	public final TriStateTouch getMenuButton() {
		return menuButton;
	}

	/**
	 * 获取取消按钮
	 * 
	 * @return the backButton
	 */
	public final TriStateTouch getBackButton() {
		return backButton;
	}

	/**
	 * 暂停声音和画面后发起购买，结束后恢复
	 */
	public static boolean checkWithPaused(int type) {
		// Sound is stopped only if it was playing, and the platform is inactive during the
		// purchase call. Both are restored afterwards, and the purchase result is returned
		// unchanged.
		boolean needResume = SoundManager.isPlaying();
		if (needResume) {
			SoundManager.stopAll();
		}
		Platform.setActive(false);
		boolean result = BillingManager.purchase(type);
		Platform.setActive(true);
		if (needResume) {
			SoundManager.resumeLast();
		}
		return result;
	}

}
