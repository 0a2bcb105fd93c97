/*
 * Plays one music track at a time plus queued sound effects, each a SoundPlayer stepped through
 * its states by update, which the game loop calls every frame. play only selects or creates a
 * player and marks it pending; update swaps it in, starts it and frees a non-looping track when it
 * ends. Effects from preload move to activeSounds once started and are freed when completion
 * returns them to state 2.
 */
package com.calvotor.mobile.framework.c;

import android.content.Context;
import android.media.AudioManager;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.b.MathUtils;

import java.util.Vector;

public final class SoundManager
{
	private static Vector sounds;
	private static int volume;
	private static boolean enabled;
	private static boolean sfxEnabled;
	private static SoundPlayer lastRequested;
	private static SoundPlayer currentSound;
	private static SoundPlayer pendingSound;
	private static Vector queue;
	private static Vector activeSounds;
	private static boolean paused;
	private static boolean started;
	private static boolean hasPlaying;
	private static AudioManager audioManager;

	protected static void init()
	{
		enabled = true;
		paused = false;
		sounds = new Vector();
		sfxEnabled = true;
		queue = new Vector();
		activeSounds = new Vector();
		volume = 100;
		audioManager = (AudioManager) MFMain.getInstance().getSystemService(Context.AUDIO_SERVICE);
	}

	public static void setVolume(int v)
	{
		volume = MathUtils.clampPercent(v);
		// Scales the 0..100 volume to the music stream's steps, rounding down: 50 with a maximum
		// of 15 sets 7.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (volume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) / 100, 0);
	}

	public static void preload(final String s)
	{
		final SoundPlayer player = SoundPlayer.create(s);
		player.priority = 0;
		queue.addElement(player);
	}

	public static void play(final String s, final boolean looping)
	{
		// Players are cached by path in sounds, so repeat requests reuse one player; the chosen
		// one is only marked pending here and swapped in by the next update.
		pendingSound = null;
		
		for (int i = 0; i < sounds.size(); ++i)
		{
			final SoundPlayer player = (SoundPlayer)sounds.elementAt(i);
			if (player.path.equals(s))
			{
				pendingSound = player;
				break;
			}
		}
		
		if (pendingSound == null)
		{
			final SoundPlayer player = SoundPlayer.create(s);
			sounds.addElement(player);
			pendingSound = player;
		}
		
		pendingSound.setLooping(looping);
		hasPlaying = true;
		lastRequested = pendingSound;
	}

	public static void setEnabled(final boolean b)
	{
		enabled = b;
		if (!b)
			stopAll();
	}

	private static boolean updatePlayer(final SoundPlayer soundPlayer)
	{
		switch (soundPlayer.getState())
		{
		case 0:
		case 4:
			soundPlayer.load();
			break;
		case 1:
			soundPlayer.prefetch();
			break;
		case 2:
			soundPlayer.play();
			return true;
		}
		return false;
	}

	protected static void update()
	{
		for (int i = 0; i < sounds.size(); ++i)
		{
			sounds.elementAt(i);
		}

		if (enabled) {
			// While paused, update calls stopAll every frame, so any play request is dropped until
			// resume.
			if (paused)
				stopAll();


			if (pendingSound != null) {
				// A different track is stopped and freed, while the same path carries on. Freed
				// players stay in sounds in state 4, which load accepts, so they can play again.
				if (currentSound != null && !pendingSound.path.equals(currentSound.path)) {
					currentSound.pause();
					currentSound.release();
					currentSound.dispose();
				}
				currentSound = pendingSound;
				pendingSound = null;
				started = false;
			}


			// Music advances one state per update, so load, prefetch and play take three frames.
			if (currentSound != null && (currentSound.isLooping() || !started)) {
				started = updatePlayer(currentSound);
			}

			// A non-looping track is freed once it has started and has left state 3, as
			// onCompletion causes when the track ends.
			if (currentSound != null && !currentSound.isLooping() && started && currentSound.getState() != 3) {
				hasPlaying = false;
				started = false;
				currentSound.release();
				currentSound.dispose();
				currentSound = null;
			}
		}

		for (int i = 0; i < activeSounds.size(); ) {
			final SoundPlayer player = (SoundPlayer)activeSounds.elementAt(i);
			if (player.getState() == 2) {
				player.release();
				player.dispose();
				activeSounds.removeElementAt(i);
			}
			else {
				++i;
			}
		}
		if (sfxEnabled) {
			// Within one call each queued effect is walked through load, prefetch and play, and
			// moved to activeSounds once it has started.
			while (queue.size() > 0) {
				final Object player = queue.elementAt(0);
				if (updatePlayer((SoundPlayer)player)) {
					queue.removeElementAt(0);
					activeSounds.addElement(player);
				}
				else if (((SoundPlayer)player).getState() == 0) {
					// It could not be opened or prepared: dropped, so the effects behind it still play.
					queue.removeElementAt(0);
				}
			}
		}
		else {
			queue.removeAllElements();
		}
	}

	public static void setSfxEnabled(final boolean b) {
		sfxEnabled = b;
		if (!b) {
			queue.removeAllElements();
		}
	}

	protected static void pause() {
		if (!paused) {
			stopAll();
			paused = true;
		}
	}

	protected static void resume() {
		paused = false;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void stopAll() {
		if (currentSound != null) {
			currentSound.pause();
			currentSound.release();
			currentSound.dispose();
		}
		hasPlaying = false;
		started = false;
		currentSound = null;
		pendingSound = null;
	}

	public static final void resumeLast() {
		// Re-queues the last requested track only if it loops, so a one-shot sound is not
		// replayed.
		if (lastRequested != null && lastRequested.isLooping()) {
			hasPlaying = true;
			pendingSound = lastRequested;
		}
	}

	public static final boolean isPlaying() {
		return hasPlaying;
	}
}
