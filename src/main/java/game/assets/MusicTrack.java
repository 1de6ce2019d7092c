/*
 * Wraps one MediaPlayer that plays a slice of an asset file, given by the descriptor's start
 * offset and length, as a music track. prepareLooped resets the player, points it at that slice
 * and starts asynchronous preparation; onPrepared then starts playback, so sound begins some time
 * after the call returns. pause, stop and isPlaying swallow IllegalStateException, so in a state
 * the player rejects they do nothing, and isPlaying reports false.
 */
package game.assets;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicTrack implements MediaPlayer.OnPreparedListener {

    private final AssetFileDescriptor file;
    private final MediaPlayer player;

    public MusicTrack(AssetFileDescriptor file, AudioManager manager) {
        this.file = file;

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public void pause() {
        try {
            if (isPlaying()) {
                player.pause();
            }
        } catch (IllegalStateException e) {
            // Player is not in a valid state; ignore.
        }
    }

    public void prepareLooped(boolean looped) {
        try {
            // A track that is already playing is left alone rather than restarted from the
            // beginning.
            if (isPlaying()) {
                return;
            }

            // reset returns the player to its idle state, the only state in which MediaPlayer
            // accepts setDataSource.
            player.reset();
            player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            player.setOnPreparedListener(this);
            player.prepareAsync();
            player.setLooping(looped);
        } catch (IllegalStateException e) {
            // Player is not in a valid state; ignore.
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void play() {
        if (isPlaying()) {
            player.start();
        } else {
            prepareLooped(true);
        }
    }

    public void stop() {
        try {
            if (isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            // Player is not in a valid state; ignore.
        }
    }

    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void release() {
        player.release();
    }

    public void setVolume(float volume) {
        player.setVolume(volume, volume);
    }

    /**
     * Starts any player this listener was attached to, once its asynchronous preparation
     * completes.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
