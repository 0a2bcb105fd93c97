package game.main;

import android.os.Handler;
import android.view.KeyEvent;

import cn.telvebex.gamecommunity.api.GameCommunityMain;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.Scene;
import com.calvotor.mobile.framework.c.Graphics;
import game.stage.AudioManager2;

/**
 * Main activity built on MFMain. It owns the single GameScreen scene and the Handler that carries
 * SDK requests. ChallengeListener sets startPending, and while it is set the exit prompt is
 * swapped for entering the game list and the action key is reported as held.
 */
public class MIDlet extends MFMain {

	private GameScreen scene = null;
	boolean startPending = false;
	public Handler messageHandler = new MessageHandler(this);
	boolean loggedIn;
	
	@Override
	public final Scene createScene()
	{
		if( scene == null )
			scene = new GameScreen( this );
		return scene;
	}
	
	@Override
	public final void drawExitPrompt(Graphics g)
	{
		// Consumes the pending challenge start once, instead of drawing the exit prompt for that
		// call.
		if (startPending) {
			scene.enterGameList();
			startPending = false;
		}
		else
		super.drawExitPrompt( g );
	}

	@Override
	public final boolean isActionHeld() {
		// While a challenge start is pending, the action key is reported held whatever its real
		// state is.
		if (startPending)
			return true;
		else
			return super.isActionHeld();
	}

	public final boolean hasActiveChallenge()
	{
		GameCommunityMain.getInstance();
		// A challenge id counts only while a user is logged in. With no login, this is false
		// without querying the SDK.
		if (loggedIn) {
			final String id = GameCommunityMain.getInstance()
					.getCurrentChallengeId();

			return id != null && !"".equals(id);
		}
		return false;
	}

	@Override
	public void onDestroy() {
		GameCommunityMain.getInstance();
		// Shuts down the community SDK before the activity's own teardown.
		GameCommunityMain.exit();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys step the game's own level within 0..2. Returning true consumes the key, so
		// Android does not also change the system volume.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (AudioManager2.getInstance().getVolumeLevel() > 0) {
				AudioManager2.getInstance().setVolumeLevel(
						AudioManager2.getInstance().getVolumeLevel() - 1);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (AudioManager2.getInstance().getVolumeLevel() < 2) {
				AudioManager2.getInstance().setVolumeLevel(
						AudioManager2.getInstance().getVolumeLevel() + 1);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
