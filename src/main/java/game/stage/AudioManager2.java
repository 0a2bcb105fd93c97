/*
 * AudioManager2 wraps SoundManager in static helpers that take bare resource names and turn them
 * into paths under /music, with .mid for music and .wav for sounds. A null or empty name is
 * ignored. A lazily created singleton holds only the chosen volume level, which is an index into a
 * three-entry table.
 */
package game.stage;

import com.calvotor.mobile.framework.c.SoundManager;

public final class AudioManager2 {
    private static AudioManager2 instance = null;
    private int volumeIndex = 1;
    private int[] volumes = {50, 75, 100};

    public static AudioManager2 getInstance() {
        if (instance == null) {
            instance = new AudioManager2();
        }
        return instance;
    }

    public static void playMusic(String name) {
        if (name == null || name.equals("")) {
            return;
        }
        SoundManager.play("/music/" + name + ".mid", true);
    }

    public static void setSoundEnabled(boolean enabled) {
        // One flag switches both music and effects together.
        SoundManager.setEnabled(enabled);
        SoundManager.setSfxEnabled(enabled);
    }

    public static void playSound(String name) {
        if (name == null || name.equals("")) {
            return;
        }
        SoundManager.preload("/music/" + name + ".wav");
    }

    /**
     * level indexes volumes, so only 0 to 2 are valid; for example, 0 sets the volume to 50 and 2
     * sets it to 100.
     */
    public final void setVolumeLevel(int level) {
        this.volumeIndex = level;
        SoundManager.setVolume(this.volumes[level]);
    }

    public final int getVolumeLevel() {
        return this.volumeIndex;
    }
}
