/*
 * Base activity for a game; subclasses supply the first Scene through createScene. On its first
 * creation it sets up a full-screen window with no title, points the volume keys at the music
 * stream, stores itself as the static instance and initializes Platform, from which it takes the
 * shared GameSurface. Key and touch events that reach the activity are forwarded to that surface.
 * Back either goes to the surface or opens a quit dialog that uses ExitListener and
 * CancelListener. exitGame finishes the activity, shuts Platform down and ends the process.
 */
package com.calvotor.mobile.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.calvotor.mobile.framework.a.GameSurface;
import com.calvotor.mobile.framework.c.Graphics;
import com.calvotor.mobile.framework.c.KeyState;
import com.calvotor.mobile.framework.c.Platform;

public abstract class MFMain extends Activity {
	private static MFMain instance;
	private static boolean initialized = false;
	private static GameSurface surface;
	private Handler handler=new Handler();

	public static final MFMain getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initialized is static, so the window setup and the Platform init run at most once per
		// process, even if the activity is created again.
		if (!initialized) {
			initialized = true;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// Only the first activity is stored, so instance and surface keep pointing at it for
			// the rest of the process.
			if (instance == null) {
				instance = this;
				Platform.init();
				surface = Platform.getSurface();
			}
		}
	}

	public abstract Scene createScene();

	public void drawExitPrompt(Graphics g) {
		g.disableClip();
		g.setColor(0);
		g.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
		g.setFont(-1);
		g.setColor(0xffffff);
		// The first line of text is placed at the screen center, with width and height each halved
		// by the right shift.
		g.drawString("按确认键继续", Platform.getScreenWidth() >> 1, Platform.getScreenHeight() >> 1,
				3);
		g.drawString("确认", 0, Platform.getScreenHeight(), 36);
		g.enableClip();
	}

	@Override
	public void onDestroy() {
		System.exit(0);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the volume key, so the system volume changes only when Platform
		// reports system volume as enabled.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return !Platform.isSystemVolumeEnabled();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return !Platform.isSystemVolumeEnabled();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When Platform handles Back, only the down action reaches the surface, and the key is
			// consumed either way.
			if(Platform.isBackKeyHandled()){
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					surface.keyPressed(keyCode);
				}
				return true;
			}
			// Otherwise a quit confirmation dialog is shown and the key is consumed, so the
			// activity does not close on its own.
			new AlertDialog.Builder(instance).setTitle("退出游戏提示")
					.setMessage("是否退出游戏？").setOnKeyListener(new DialogKeyListener(this))
					.setPositiveButton("确定", new ExitListener(this))
					.setNegativeButton("取消", new CancelListener(this)).show();
			return true;
		} else {
			// Every other key goes to the surface and is consumed.
			surface.keyPressed(keyCode);
			return true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key release is forwarded, including volume and Back, even when the matching press
		// was not.
		surface.keyReleased(keyCode);
		return true;
	}

	public final void exitGame() {
		// The steps run in order: the activity is finished, Platform is shut down, then the
		// process exits, so code after a call to this method never runs.
		finish();
		Platform.shutdown();
		System.exit(0);
	}

	public boolean isActionHeld() {
		return KeyState.isActionHeld();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return surface.onTouchEvent(event);
	}

	/**
	 * Opens the URL with a view intent; startActivity throws if no app can handle it.
	 */
	public final void openUrl(final String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		startActivity(intent);
	}
}
