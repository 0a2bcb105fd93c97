/*
 * Shows a GameExitView as the whole screen of this activity, with a callback whose confirm and
 * cancel hooks do nothing, and releases the view when the activity is destroyed.
 */
package cn.telvebex.gamebilling.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.view.GameExitView;

public class GameExitFinalActivity extends Activity{
	private GameExitView mGameExit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGameExit = new GameExitView(this, new GameInterface.GameExitCallback() {
			@Override
			public void onConfirmExit() {
			}
			
			@Override
			public void onCancelExit() {
			}
		}, true);
		setContentView(mGameExit);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the field not having been set by onCreate.
		if(mGameExit!=null) mGameExit.destroySplash();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back clears GameExitView's static more-games ask flag before the default key
			// handling runs.
			GameExitView.setMoreGameAsk(false);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
