/*
 * Runs a static splash sequence. update moves a state machine from loading, through a timed logo
 * screen and a wait for a start or back request, into a star cutscene, with timers driven by clock
 * deltas. paint draws the current state using the images update loaded. updateSecondary and
 * paintSecondary drive a separate end screen, openLink acts on the link flag, and release drops
 * the images.
 */
package splash;

import com.calvotor.mobile.framework.c.Graphics;
import com.calvotor.mobile.framework.core.Image;
import com.calvotor.mobile.framework.c.Platform;
import com.calvotor.mobile.framework.c.SoundManager;

public final class SplashScreen {
	private static final int SPLASH_LOADING = 0;
	private static final int SPLASH_LOGO_PLAY = 1;
	private static final int SPLASH_WAITING = 2;
	private static final int SPLASH_CUTSCENE = 3;
	private static final int CUTSCENE_STAR_FLASHES = 0;
	private static final int CUTSCENE_PORTRAITS = 1;
	private static final int CUTSCENE_TEXTS = 2;
	private static final int CUTSCENE_DURATION = 3000;

	private static final int FONT_HEIGHT = 17;

	private static final int ANCHOR_HCENTER = 1;
	private static final int ANCHOR_VCENTER = 2;
	private static final int ANCHOR_LEFT = 4;
	private static final int ANCHOR_RIGHT = 8;
	private static final int ANCHOR_TOP = 16;
	private static final int ANCHOR_BOTTOM = 0x00000020;

	// indexes into images
	private static final int IMG_BG = 3;
	private static final int IMG_DES0 = 4;
	private static final int IMG_DES1 = 5;
	private static final int IMG_STAR0 = 6;
	private static final int IMG_STAR1 = 7;

	private static final int SOUND_DELAY = 100;
	private static final int PER_CHAR_DELAY = 50;
	private static final int DURATION = 2000;

	// set by requestLink()

	private static boolean linkRequested = false;

	private static Image lastLogo;
	private static Image softLogo;

	private static boolean startRequested;
	private static boolean backRequested;

	private static int[] offsets = new int[2];

	private static boolean loaded = false;

	private static Image[] images;
	private static Image gameLogo;
	private static Image soundIcon;
	private static Image starImage;
	private static final String[] imagePaths = new String[] {
			"/standard/cmcc.png", "/standard/sp.png", "/standard/cp.png",
			"/standard/bg.png", "/standard/des0.png", "/standard/des1.png",
			"/standard/roll0.png", "/standard/roll1.png",
			"/standard/roll2.png" };

	private static int state;

	private static int altState;

	private static int timer;

	private static int phaseTimer;

	private static int loadIndex;

	private static boolean soundOn;

	private static int[] timers = new int[3];
	private static int phase;

	private static boolean blink = false;

	private static int[] frameOrder = { 2, 0, 1 };

	private static long lastTime;
	private static long now;
	private static long delta;

	public static void requestStart() {
		startRequested = true;
	}

	public static void requestBack() {
		backRequested = true;
	}

	public static void requestLink() {
		linkRequested = true;
	}

	public static void paint(Graphics g, int w, int h) {
		int halfW = w >> 1;
		int halfH = h >> 1;

		g.setColor(0x00000000);
		g.fillRect(0, 0, w, h);
		switch (state) {
		case SPLASH_LOADING:
			paintButtons(g, w, h);
			break;
		// This case falls through on purpose: the waiting screen adds the sound icon to the logo
		// screen's drawing.
		case SPLASH_WAITING:
			g.drawImage(soundIcon, halfW, h - FONT_HEIGHT, ANCHOR_BOTTOM | ANCHOR_HCENTER);
		case SPLASH_LOGO_PLAY:
			g.drawImage(gameLogo, halfW, halfH - 10, ANCHOR_BOTTOM | ANCHOR_HCENTER);
			g.drawImage(images[0], halfW, halfH, ANCHOR_TOP | ANCHOR_HCENTER);
			paintButtons(g, w, h);
			break;
		case SPLASH_CUTSCENE:
			g.drawImage(images[IMG_BG], halfW, halfH, ANCHOR_VCENTER | ANCHOR_HCENTER);
			switch (phase) {
			case CUTSCENE_STAR_FLASHES:
				g.drawImage(images[0], halfW - 52, timer * 5 + halfH,
						ANCHOR_VCENTER | ANCHOR_HCENTER);
				g.drawImage(images[IMG_DES0], halfW, timer * 5 + halfH,
						ANCHOR_VCENTER | ANCHOR_HCENTER);
				g.drawImage(images[IMG_DES1], w / 2 + 52, halfH + timer * 5,
						ANCHOR_VCENTER | ANCHOR_HCENTER);
				paintButtons(g, w, h);
				break;
			case CUTSCENE_PORTRAITS:
			case CUTSCENE_TEXTS:
				// blink flips once per paint, so the flashing follows the paint rate rather than
				// elapsed time.
				blink = !blink;
				for (int i = 0; i < 3; i++) {
					// Each column is drawn by its remaining time. Above 800 it alternates two star
					// images, above 200 it shows images[8] on every other paint, and otherwise it
					// shows its frameOrder image.
					if (timers[i] > 0x00000320) {
						if (blink)
							g.drawImage(images[IMG_STAR0], (i - 1) * 52 + halfW, halfH - 9,
									ANCHOR_VCENTER | ANCHOR_HCENTER);
						else
							g.drawImage(images[IMG_STAR1], (i - 1) * 52 + halfW, halfH - 9,
									ANCHOR_VCENTER | ANCHOR_HCENTER);
					} else if (timers[i] > 0x000000c8) {
						if (blink)
							g.drawImage(images[8], (i - 1) * 52 + halfW, halfH - 9,
									ANCHOR_VCENTER | ANCHOR_HCENTER);
					} else {
						int charsShown = timers[i] / PER_CHAR_DELAY;
						// For example, 120 left gives charsShown 2 and moves the image up 2. A
						// value of 60 gives 1 and 180 gives 3, moving it down 2 and 6.
						int yOffset = charsShown == 2 ? -2 : charsShown * 2;
						int y = halfH - 7 + yOffset;
						g.drawImage(images[frameOrder[i]], (i - 1) * 52 + halfW, y,
								ANCHOR_VCENTER | ANCHOR_HCENTER);
					}
				}
				paintButtons(g, w, h);
				break;
			default:
				paintButtons(g, w, h);
				break;
			}
			break;
		default:
			paintButtons(g, w, h);
			break;
		}
	}

	public static void paintSecondary(Graphics g, int w, int h) {
		g.setColor(0x00000000);
		g.fillRect(0, 0, w, h);
		switch (altState) {
		case 1:
			if (lastLogo != null) {
				g.drawImage(lastLogo, w >> 1, 0, ANCHOR_TOP | ANCHOR_HCENTER);
			}
			paintButtons(g, w, h);
			break;
		}
	}

	private static void setOffsets(int a, int b) {
		offsets[0] = a;
		offsets[1] = b;
	}

	private static void paintButtons(Graphics g, int w, int h) {
		if (softLogo != null) {
			// The clip limits drawing to the bottom strip, and the image top sits at h - k *
			// FONT_HEIGHT. Offset 0 puts the image below the strip, so nothing shows; 1 shows its
			// first 17-pixel band and 2 its second.
			g.setClip(0, h - FONT_HEIGHT, w, FONT_HEIGHT);
			g.drawImage(softLogo, 0, h - offsets[0] * FONT_HEIGHT,
					ANCHOR_TOP | ANCHOR_LEFT);
			g.drawImage(softLogo, w, h - offsets[1] * FONT_HEIGHT,
					ANCHOR_TOP | ANCHOR_RIGHT);
			g.setClip(0, 0, w, h);
		}
	}

	/**
	 * Returns 0 when nothing happens, 1 when start is taken, 2 when back is taken, and 3 on every
	 * call once the cutscene has passed CUTSCENE_DURATION.
	 */
	public static int update() {
		int result = 0;
		now = System.currentTimeMillis();
		// lastTime is 0 on the first call, which makes delta huge, but the loading step ignores
		// it.
		delta = now - lastTime;

		if (!loaded) {
			switch (state) {
			case SPLASH_LOADING:
				images = new Image[imagePaths.length];
				setOffsets(0, 0);
				// One try covers all five loads, so a failure leaves the later images null, and
				// the state still advances.
				try {
					softLogo = Image.load("/standard/soft.png");
					gameLogo = Image.load("/standard/gamelogo.png");
					soundIcon = Image.load("/standard/sound.png");
					starImage = Image.load("/standard/star.png");
					images[0] = Image.load(imagePaths[0]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				state = SPLASH_LOGO_PLAY;
				phaseTimer = 0;
				phase = CUTSCENE_STAR_FLASHES;
				timers[0] = 1200 + 300;
				timers[1] = timers[0] - 500;
				timers[2] = 2000;
				loadIndex = 1;
				break;
			case SPLASH_LOGO_PLAY:
				timer += (int) delta;
				if (loadIndex < imagePaths.length) {
					try {
						images[loadIndex] = Image.load(imagePaths[loadIndex]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					loadIndex++;
				} else {
					// The screen waits until all nine images are loaded and DURATION ms have
					// passed.
					if (timer >= DURATION) {
						loadIndex = 0;
						timer = 0;
						state = SPLASH_WAITING;
						setOffsets(1, 2);
					}
				}
				break;
			case SPLASH_WAITING:
				if (startRequested) {
					soundOn = true;
					state = SPLASH_CUTSCENE;
					setOffsets(0, 0);

					result = 1;
				} else if (backRequested) {
					soundOn = false;
					state = SPLASH_CUTSCENE;
					setOffsets(0, 0);

					result = 2;
				}
				break;
			case SPLASH_CUTSCENE:
				switch (phase) {
				case CUTSCENE_STAR_FLASHES:
					phaseTimer = phaseTimer + (int) delta;
					// Here timer counts calls, not time; paint slides the images down 5 pixels per
					// call.
					timer++;
					if (phaseTimer > SOUND_DELAY) {
						if (soundOn) {
							SoundManager.play("/standard/sound.mid", false);
							soundOn = false;
						}
						phase = CUTSCENE_PORTRAITS;
					}
					break;
				case CUTSCENE_PORTRAITS:
					for (int k = 0; k < 3; k++) {
						if (timers[k] > 0x00000000) {
							// A countdown can drop below zero and is clamped to 0 on the next
							// call. For example, timers[2] at 20 with delta 30 becomes -10, then
							// 0, and that starts the text phase.
							timers[k] -= (int) delta;
						} else {
							timers[k] = 0x00000000;
						}
					}
					if (timers[CUTSCENE_TEXTS] == 0) {
						phase = CUTSCENE_TEXTS;
					}
					break;
				case CUTSCENE_TEXTS:
					timer = timer + (int) delta;
					if (timer > CUTSCENE_DURATION) {
						result = 3;
					}
					break;
				}
				break;
			}
		}

		lastTime = now;

		// A request counts only if the update that next runs is in the waiting state; otherwise it
		// is dropped.
		startRequested = false;
		backRequested = false;

		return result;
	}

	/**
	 * The first call loads the images and sets offsets (3, 4). Later calls return 1 until start,
	 * which also sets linkRequested, or back; either one drops the images and returns 0.
	 */
	public static int updateSecondary() {
		switch (altState) {
		case 0:
			softLogo = Image.load("/standard/soft.png");
			lastLogo = Image.load("/standard/last.png");
			altState = 1;
			setOffsets(3, 4);
			break;
		case 1:
			if (startRequested) {
				linkRequested = true;
				softLogo = null;
				lastLogo = null;
				return 0;
			} else if (backRequested) {
				softLogo = null;
				lastLogo = null;
				return 0;
			}
			break;
		}
		return 1;
	}

	public static void openLink() {
		// Acts only after requestLink or a start on the secondary screen; a failure is printed and
		// swallowed.
		if (linkRequested) {
			try {
				Platform.openUrl("http://portal.example/go/more");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void release() {
		softLogo = null;
		gameLogo = null;
		soundIcon = null;
		starImage = null;
		// images must be non-null, so a loading update has to run before each release.
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
		}
		images = null;
		System.gc();
	}

}
