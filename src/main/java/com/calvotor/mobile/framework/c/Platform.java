package com.calvotor.mobile.framework.c;

import android.content.Context;
import android.os.Vibrator;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.Scene;
import com.calvotor.mobile.framework.a.GameSurface;
import com.calvotor.mobile.framework.a.Image;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Static platform state shared by the activity (UI thread) and the GameLoop thread: the surface,
 * the back buffer and its Graphics, the current and next screen, the touch areas, assets and
 * records.
 */
public final class Platform {
	/** Logical screen the game draws on, landscape. */
	private static final int SCREEN_WIDTH = 800;
	private static final int SCREEN_HEIGHT = 480;

	/** Held while keys and touch areas change or are dispatched. */
	public static final Object inputLock = new Object();
	static Vector listeners;

	static boolean timerEnabled;
	static long timerTimeout;
	static long timerStartTime;
	static boolean timerPending;

	static LoopScreen nextScreen;
	static LoopScreen currentScreen;
	static Graphics graphics;
	static volatile boolean exitPromptShown;
	static volatile boolean quitRequested;
	static GameCanvas display;
	static long frameStartTime;
	static long currentTime;
	static Vibrator vibrator;

	/** Canvas size and the offset of the screen inside it; the screen is canvas - 2 * offset. */
	static int offsetX;
	static int offsetY;
	static int canvasWidth;
	static int canvasHeight;

	/** The back buffer every frame is painted on; the surface shows it on flush. */
	public static Image buffer;

	private static Scene scene;
	private static volatile boolean active = true;

	private Platform() {
	}

	/**
	 * Called once from MFMain.onCreate on the UI thread: shows the surface, takes the scene and
	 * starts the game loop thread.
	 */
	public static void init() {
		MFMain main = MFMain.getInstance();
		display = new GameCanvas(main);
		main.setContentView(display);
		display.requestFocus();
		scene = main.createScene();
		new Thread(new GameLoop()).start();
	}

	public static GameSurface getSurface() {
		return display;
	}

	static void initScreenSize() {
		canvasWidth = SCREEN_WIDTH;
		canvasHeight = SCREEN_HEIGHT;
		offsetX = 0;
		offsetY = 0;
	}

	static void createBackBuffer() {
		buffer = Image.create(canvasWidth, canvasHeight);
	}

	static void createGraphics() {
		graphics = Graphics.create(buffer.getPainter());
	}

	/** Queues the scene from createScene as the first screen. */
	static void showFirstScreen() {
		nextScreen = new LoopScreen(scene);
	}

	/** The queued screen has been entered. */
	static void clearNextScreen() {
		nextScreen = null;
	}

	static void restartTimer() {
		timerStartTime = System.currentTimeMillis();
	}

	static void raiseTimeout() {
		timerPending = true;
	}

	static void clearTimeout() {
		timerPending = false;
	}

	public static int getScreenWidth() {
		return canvasWidth - (offsetX << 1);
	}

	public static int getScreenHeight() {
		return canvasHeight - (offsetY << 1);
	}

	/** Adds a touch area once; adding one that is already there changes nothing. */
	public static void addTouchArea(InputListener listener) {
		synchronized (inputLock) {
			if (!listeners.contains(listener)) {
				listeners.addElement(listener);
			}
		}
	}

	public static void removeTouchArea(InputListener listener) {
		synchronized (inputLock) {
			listeners.removeElement(listener);
		}
	}

	public static void clearTouchAreas() {
		synchronized (inputLock) {
			listeners.removeAllElements();
		}
	}

	/** Touch from the surface, in screen coordinates; ignored while the platform is inactive. */
	static void pointerPressed(int pointerId, int x, int y) {
		synchronized (inputLock) {
			if (active && listeners != null) {
				for (int i = 0; i < listeners.size(); i++) {
					((InputListener) listeners.elementAt(i)).pointerPressed(pointerId, x - offsetX, y - offsetY);
				}
			}
		}
	}

	static void pointerDragged(int pointerId, int x, int y) {
		synchronized (inputLock) {
			if (active && listeners != null) {
				for (int i = 0; i < listeners.size(); i++) {
					((InputListener) listeners.elementAt(i)).pointerDragged(pointerId, x - offsetX, y - offsetY);
				}
			}
		}
	}

	static void pointerReleased(int pointerId, int x, int y) {
		synchronized (inputLock) {
			if (active && listeners != null) {
				for (int i = 0; i < listeners.size(); i++) {
					((InputListener) listeners.elementAt(i)).pointerReleased(pointerId, x - offsetX, y - offsetY);
				}
			}
		}
	}

	static void keyPressed(int keyCode) {
		synchronized (inputLock) {
			if (active) {
				KeyState.onKeyDown(keyCode);
			}
		}
	}

	static void keyReleased(int keyCode) {
		synchronized (inputLock) {
			KeyState.onKeyUp(keyCode);
		}
	}

	static void directionMoved(int keyCode) {
		synchronized (inputLock) {
			if (active) {
				KeyState.onFirstKeyDown(keyCode);
			}
		}
	}

	/** The window lost focus: sound pauses, the scene is told, and the resume prompt shows. */
	static void focusLost() {
		if (scene != null && !exitPromptShown) {
			SoundManager.pause();
			scene.hide();
			exitPromptShown = true;
		}
	}

	/** Leaves the resume prompt: sound and scene go on. */
	public static void updateExitPrompt() {
		exitPromptShown = false;
		SoundManager.resume();
		scene.restore();
	}

	/** An asset such as "/map/demo_1.gms"; null when there is none. */
	public static InputStream getResourceAsStream(String name) {
		return Resources.open(name);
	}

	/** No resource is kept between opens, so there is nothing cached to drop. */
	public static void clearCache() {
	}

	/** The record saved under name in private storage, or null when there is none. */
	public static byte[] loadRecord(String name) {
		try {
			FileInputStream input = MFMain.getInstance().openFileInput(name);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] chunk = new byte[1024];
				int n;
				while ((n = input.read(chunk)) > 0) {
					out.write(chunk, 0, n);
				}
				return out.toByteArray();
			} finally {
				input.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static void saveRecord(String name, byte[] data) {
		try {
			FileOutputStream output = MFMain.getInstance().openFileOutput(name, Context.MODE_PRIVATE);
			try {
				output.write(data);
			} finally {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Ends the game loop after this frame; the loop then exits the game. */
	public static void exit() {
		quitRequested = true;
	}

	public static void openUrl(String url) {
		MFMain.getInstance().openUrl(url);
	}

	/** Input is taken only while active (off while a purchase is asked). */
	public static void setActive(boolean on) {
		active = on;
	}

	/** Volume keys are left to the system. */
	public static boolean isSystemVolumeEnabled() {
		return true;
	}

	/** BACK is not given to the game: it opens the exit dialog. */
	public static boolean isBackKeyHandled() {
		return false;
	}

	public static void shutdown() {
		quitRequested = true;
		SoundManager.stopAll();
	}
}
