/*
 * Wraps one MediaPlayer for a sound path and moves it through states 0 to 4. load opens an asset
 * or app file and prepares it (0 or 4 to 1), prefetch only advances 1 to 2, and play starts from 2
 * (to 3). pause stops back to 2, release frees the MediaPlayer back to 1, and dispose ends in 4
 * from states 0 to 3. Each acts only in the states its switch lists and otherwise does nothing, so
 * SoundManager can call them every frame.
 */
package com.calvotor.mobile.framework.c;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.calvotor.mobile.framework.MFMain;

import java.io.FileInputStream;

public final class SoundPlayer implements MediaPlayer.OnCompletionListener {

    // -----------------------------------------------------------------------
    // State name table
    // -----------------------------------------------------------------------
    private static final String[] stateNames = {
        "UNREALIZED", "REALIZED", "PREFETCHED", "STARTED", "CLOSED"
    };

    protected int priority;
    protected String path;

    private int sourceType;       // 0=asset, otherwise file
    private boolean looping;
    private int state;            // 0=UNREALIZED,1=REALIZED,2=PREFETCHED,3=STARTED,4=CLOSED
    private MediaPlayer player;
    private int seekPosition = 0;
    private int volume;
    /**
     * Length in milliseconds from getDuration after prepare.
     */
    private long duration;
    /**
     * Wall-clock time at which play started the track.
     */
    private long startTime;

    // -----------------------------------------------------------------------
    // Private constructor
    // -----------------------------------------------------------------------

    private SoundPlayer(final String path)
    {
        this.path = path;
        sourceType = 0;
        looping = false;
        state = 0;
        volume = 100;
        duration = 0;
    }

    // -----------------------------------------------------------------------
    // Factory
    // -----------------------------------------------------------------------

    public static SoundPlayer create(final String path)
    {
        return new SoundPlayer(path);
    }

    // -----------------------------------------------------------------------
    // State control
    // -----------------------------------------------------------------------

    public final void setLooping(final boolean looping)
    {
        this.looping = looping;
    }

    public final boolean isLooping()
    {
        return this.looping;
    }

    public final int getState()
    {
        return this.state;
    }

    public final void load()
    {
        // Works from states 0 and 4 and moves to 1 after prepare. On any exception the state stays
        // the same, so SoundManager.update tries the music again on its next call (an effect is
        // dropped).
        switch (this.state)
        {
        case 0:
        case 4:
            try
            {
                if (this.sourceType == 0)
                {
                    // Asset source
                    final String fileName = path.startsWith("/") ? path.substring(1) : path;
                    final AssetFileDescriptor afd = MFMain.getInstance().getAssets().openFd(fileName);
                    try
                    {
                        this.player = new MediaPlayer();
                        this.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    }
                    finally
                    {
                        // The descriptor is closed once setDataSource has been called, whether or
                        // not that call succeeded.
                        afd.close();
                    }
                }
                else
                {
                    // File source
                    final FileInputStream fis = MFMain.getInstance().openFileInput(path);
                    try
                    {
                        this.player = new MediaPlayer();
                        this.player.setDataSource(fis.getFD());
                    }
                    finally
                    {
                        fis.close();
                    }
                }

                this.player.setAudioStreamType(3); // STREAM_MUSIC
                // prepare is synchronous, so the calling thread, here the game loop, waits until
                // the file is ready.
                this.player.prepare();
                this.duration = this.player.getDuration();
                // The listener lets onCompletion return the state to 2 when playback ends.
                this.player.setOnCompletionListener(this);
                this.state = 1;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // A half-built MediaPlayer is released and cleared so the next attempt starts
                // fresh.
                if (this.player != null)
                {
                    this.player.release();
                    this.player = null;
                }
            }
            break;
        }
    }

    public final void prefetch()
    {
        switch (this.state)
        {
        case 1:
            try
            {
                // Preparing already happened in load, so this step only advances the state.
                this.state = 2;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            break;
        }
    }

    public final void play()
    {
        switch (this.state)
        {
        case 2:
            try
            {
                // Playback starts from seekPosition, which is then reset to 0. Looping is applied
                // here, so calling setLooping after play does not change a track already started.
                this.player.seekTo(this.seekPosition);
                this.seekPosition = 0;
                this.player.setLooping(this.looping);
                this.player.start();
                this.startTime = System.currentTimeMillis();
                this.state = 3;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            break;
        }
    }

    public final void pause()
    {
        switch (this.state)
        {
        case 3:
            try
            {
                this.player.stop();
                this.state = 2;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            break;
        }
    }

    public final void release()
    {
        // From state 3, pause runs first. The MediaPlayer is then released and the state drops to
        // 1, while the field still holds the released player.
        switch (this.state)
        {
        case 3:
            this.pause();
            // fall through
        case 2:
            try
            {
                this.player.release();
                this.state = 1;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            break;
        }
    }

    public final void dispose()
    {
        // Cases fall through, so a playing sound is paused and released, and every state from 0 to
        // 3 ends detached, null and in state 4; a player already in state 4 is left alone.
        switch (this.state)
        {
        case 3:
            this.pause();
            // fall through
        case 2:
            this.release();
            // fall through
        case 0:
        case 1:
            if (this.player != null)
            {
                // Clearing the listener first keeps a late completion from changing this object's
                // state.
                this.player.setOnCompletionListener(null);
                this.player.release();
            }
            this.player = null;
            this.state = 4;
            break;
        }
    }

    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer)
    {
        // MediaPlayer does not call this while looping is on, so only non-looping sounds come back
        // to 2, where SoundManager frees them.
        this.state = 2;
    }
}
