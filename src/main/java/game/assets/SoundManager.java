/*
 * Runs the game's audio: sound effects are loaded into a SoundPool and played by name, while each
 * music file gets its own MusicTrack, and at most one track is current. context must be assigned
 * before init, which builds the pool, loads the named effects from sound/ and the fixed music
 * files, then applies the volumes. Volumes are divided by ten, so a setting of 7 becomes 0.7. A
 * music volume of zero stops the current track, and an effect volume of zero makes effect calls do
 * nothing.
 */
package game.assets;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundManager {
    private static final String[] MUSIC_FILES = {
            "music/Dark lights.mp3",
            "music/DungeonOfFate.mp3",
            "music/Mystical Theme.mp3",
            "music/Something is near.mp3"
    };

    /**
     * No constructor sets this; callers must assign it before init, which uses it for the audio
     * service and asset access.
     */
    public Context context;

    private SoundPool soundPool;
    private Map<String, Integer> soundIds;
    private Map<String, MusicTrack> musicTracks;
    private MusicTrack currentTrack;
    private AudioManager audioManager;
    private float musicVolume;
    private float sfxVolume;
    private boolean loaded;
    private int loadedCount;
    private int totalSounds;

    private void loadMusic(String name) {
        try {
            AssetFileDescriptor file = context.getAssets().openFd(name);
            MusicTrack track = new MusicTrack(file, audioManager);
            musicTracks.put(name, track);
        } catch (IOException e) {
            System.out.println("Failed to load music: " + name);
        }
    }

    /**
     * An effect that fails to open is stored as -1 and taken off totalSounds, so the count of
     * completed loads can still reach the total.
     */
    private void loadSound(String name) {
        int soundId;
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(name);
            // Closing in finally means the descriptor is closed whether or not load throws.
            try {
                soundId = soundPool.load(afd, 1);
            } finally {
                try {
                    afd.close();
                } catch (IOException ignored) {
                    // The pool holds its own copy of the descriptor.
                }
            }
        } catch (Exception e) {
            totalSounds--;
            System.out.println("Failed to load sound effect: " + name);
            soundId = -1;
        }
        soundIds.put(name, soundId);
    }

    /**
     * Asking for the current track again only re-prepares it if it has stopped and music is
     * audible. Asking for a different one stops the current track first. An unknown name leaves
     * currentTrack null, so later resume and stop calls do nothing.
     */
    private void playMusicTrack(String track) {
        try {
            MusicTrack next = musicTracks.get(track);
            if (currentTrack != null) {
                if (currentTrack.equals(next)) {
                    if (!currentTrack.isPlaying() && musicVolume > 0f) {
                        currentTrack.prepareLooped(true);
                    }
                    return;
                } else {
                    currentTrack.stop();
                }
            }
            currentTrack = next;

            if (next != null && musicVolume > 0) {
                next.prepareLooped(true);
            }

        } catch (IllegalStateException e) {
            // Player is not in a valid state; ignore.
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
        for (MusicTrack track : musicTracks.values()) {
            if (track != null) {
                track.stop();
                track.release();
            }
        }
        musicTracks.clear();
    }

    public void init(String[] soundEffects, int musicVolume, int sfxVolume) {
        // With no effects no completion callback will ever arrive, so loaded must start true.
        loaded = soundEffects.length == 0;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The pool plays at most four effects at once, on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int soundId, int status) {
                // Each completion counts one effect, whatever its status value; loaded becomes
                // true when the count meets the remaining total.
                loadedCount++;
                if (loadedCount == totalSounds) {
                    loaded = true;
                }
            }
        });
        soundIds = new HashMap<>();
        musicTracks = new HashMap<>();
        // totalSounds is set before the loads so that loadSound can subtract failures from it.
        totalSounds = soundEffects.length;

        for (String effect : soundEffects) {
            loadSound("sound/" + effect);
        }
        // If every effect failed to open, no completion callback will come.
        if (totalSounds == 0) {
            loaded = true;
        }

        for (String name : MUSIC_FILES) {
            loadMusic(name);
        }
        loadMusic("music/Fame Town.mp3");
        loadMusic("music/Dungeon of Agony.mp3");
        loadMusic("music/Heroes Theme.mp3");
        // Volumes are applied after every track exists, so each one receives the music volume. No
        // track is current yet after a first init, so nothing starts playing here.
        setMusicVolume(musicVolume);
        setSfxVolume(sfxVolume);
    }

    public void pauseMusic() {
        if (currentTrack != null) {
            currentTrack.pause();
        }
    }

    /**
     * Picks by playtime modulo the four-entry list; playtime 10 gives index 2, "music/Mystical
     * Theme.mp3". A negative playtime gives a negative index, so playtime must not be negative.
     */
    public void playRandomTrack(long playtime) {
        playMusicTrack(MUSIC_FILES[(int) (playtime % MUSIC_FILES.length)]);
    }

    public void playSoundLooped(String name, int loops) {
        if (sfxVolume <= 0f) {
            return;
        }
        Integer soundId = soundIds.get(name);
        if (soundId == null || soundId == -1) {
            return;
        }
        // A loop count of 0 plays once; priority 0 and rate 1.0 are fixed for every effect.
        soundPool.play(soundId, sfxVolume, sfxVolume, 0, loops, 1.0f);
    }

    public void resumeMusic() {
        if (musicVolume <= 0f) {
            return;
        }
        if (currentTrack != null) {
            currentTrack.play();
        }
    }

    public void stopMusic() {
        if (currentTrack != null) {
            currentTrack.stop();
        }
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume / 10f;
        for (MusicTrack track : musicTracks.values()) {
            track.setVolume(this.musicVolume);
        }

        if (this.musicVolume > 0f) {
            resumeMusic();
        } else {
            stopMusic();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void playDungeonOfAgony() {
        playMusicTrack("music/Dungeon of Agony.mp3");
    }

    public void playSoundEffect(String name) {
        playSoundLooped(name, 0);
    }

    public void playHeroesTrack() {
        playMusicTrack("music/Heroes Theme.mp3");
    }

    public void playFameTrack() {
        playMusicTrack("music/Fame Town.mp3");
    }

    public void setSfxVolume(float sfxVolume) {
        this.sfxVolume = sfxVolume / 10f;
    }

    // Other names the game's code uses for the members above.

    public void play(String name) { playSoundEffect(name); }

    public void playSound(String name) { playSoundEffect(name); }

    public void playMusic() { playHeroesTrack(); }

    /**
     * stop and stopAll only stop the current music track; effects already playing in the pool
     * continue.
     */
    public void stop() { stopMusic(); }

    public void stopAll() { stopMusic(); }
}
