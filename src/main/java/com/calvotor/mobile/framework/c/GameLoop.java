/*
 * Runs the game on its own thread. It sets up the screen, back buffer, graphics, fonts, sound,
 * resources, key state and vibrator, then shows the first screen. After that it repeats one frame
 * at a time until Platform.quitRequested is set. Each frame updates keys and input listeners under
 * Platform.inputLock, steps sound and the timer, and switches screens, all through static Platform
 * state. It then either updates and paints the current screen or draws the exit prompt.
 */
package com.calvotor.mobile.framework.c;

import android.os.Vibrator;

import com.calvotor.mobile.framework.MFMain;

import java.util.Vector;

final class GameLoop implements Runnable
{
	private static void updateFrame()
	{
		synchronized (Platform.inputLock)
		{
			KeyState.update();
			
			for (int i = 0; i < Platform.listeners.size(); i++)
				((InputListener)Platform.listeners.elementAt(i))
						.update();
		}
		
		SoundManager.update();
		
		if (Platform.timerEnabled)
		{
			if ((Platform.timerTimeout > 0) && (System.currentTimeMillis() - Platform.timerStartTime > Platform.timerTimeout))
			{
				Platform.raiseTimeout();
				Platform.restartTimer();
			}
			if (Platform.timerPending)
			{
				Platform.clearTimeout();
			}
		}
		if (Platform.nextScreen != null)
		{
			// A screen set as nextScreen takes over at the start of the frame: the old one gets
			// onExit before the new one gets onEnter, and clearing nextScreen keeps the switch
			// from repeating.
			if (Platform.currentScreen != null) Platform.currentScreen.onExit();
			Platform.currentScreen = Platform.nextScreen;
			Platform.currentScreen.onEnter();
			Platform.clearNextScreen();
		}
		
		Platform.graphics.reset();
		
		if (Platform.exitPromptShown)
		{
			if (MFMain.getInstance().isActionHeld()) Platform.updateExitPrompt();
			MFMain.getInstance().drawExitPrompt(Platform.graphics);
		}
		else
		{
			Platform.currentScreen.update();
			if (!Platform.quitRequested) Platform.currentScreen.paint(Platform.graphics);
		}
		
		Platform.display.drawFrame();
	}
	
	@Override
	public final void run()
	{
		Platform.initScreenSize();
		Platform.createBackBuffer();
		Platform.createGraphics();
				
		Platform.frameStartTime = System.currentTimeMillis();
		Platform.restartTimer();
		
		Graphics.initFonts();
		SoundManager.init();
		Resources.init();
		
		KeyState.reset();
				
		Platform.vibrator = (Vibrator)MFMain.getInstance().getSystemService("vibrator");
		Platform.listeners = new Vector();
		
		Platform.showFirstScreen();
		Platform.restartTimer();
		
		while (!Platform.quitRequested)
		{
			updateFrame();

			// Wait until the frame time is outside the 0..100 ms window or no screen is active
			do
			{
				try
				{
					Thread.sleep(10L);
				}
				catch (Exception e)
				{
				}
				Platform.currentTime = System.currentTimeMillis();
			}
			while ((Platform.currentScreen != null) && (Platform.currentTime - Platform.frameStartTime > 0) && (Platform.currentTime - Platform.frameStartTime < 100));
			// Resetting after the wait means update and paint time counts toward the 100 ms, so a
			// 40 ms frame sleeps about 60 ms more.
			Platform.frameStartTime = System.currentTimeMillis();
		}
		
		Platform.currentScreen.onExit();
		MFMain.getInstance().exitGame();
	}
}
