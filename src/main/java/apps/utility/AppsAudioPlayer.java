/*
 * A single shared holder of media players that plays short effects, a one-shot or looping
 * background track, and a reusable sound from R.raw.du. getInstance creates the instance once and
 * replaces the static context on every call, so each later method uses whichever context was
 * passed last. playBackgroundEffect, playSoundLoop and stopBackgroundEffect share the private
 * player field, and each play call stops and releases the previous player first. playSoundEffect
 * instead makes a fresh player on each call, which releases itself on completion. The volume
 * methods read and set the music stream through AudioManager.
 */
package apps.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import cn.calmerio.shell.ls.R;

public class AppsAudioPlayer {

    private static AppsAudioPlayer instance;
    /**
     * This is set by each getInstance call and used by every method, so getInstance must be called
     * before any other method.
     */
    private static Context context;

    private AppsAudioPlayer() {

    }

    public static AppsAudioPlayer getInstance(Context con) {
        if (instance == null) {
            instance = new AppsAudioPlayer();
        }
        context = con;
        return instance;
    }

    private MediaPlayer player;


    public void setVolume(int volume) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The final 0 passes no flags to AudioManager.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public int getVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void playSoundEffect(int soundId) {
        try {
            // Each call creates its own player, and the completion listener releases it, so
            // overlapping effects can play at the same time.
            MediaPlayer player = MediaPlayer.create(context, soundId);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void playMsgSound(final MediaPlayer.OnCompletionListener listener) {
        boolean soundIsOn = (Boolean)AppsLocalConfig.readConfig(context, "", true, 2);
    }

    public void playSendSound(final MediaPlayer.OnCompletionListener listener) {
        boolean soundIsOn = (Boolean)AppsLocalConfig.readConfig(context, "", true, 2);
    }

    public void playDuSound(final MediaPlayer.OnCompletionListener listener) {
        // The player is created once and reused; a null listener leaves in place any listener set
        // by an earlier call.
        if (duPlayer == null) {
            duPlayer = MediaPlayer.create(context, R.raw.du);
        }
        if (listener != null) {
            duPlayer.setOnCompletionListener(listener);
        }
        duPlayer.start();
    }

    public void playMenuSound(final MediaPlayer.OnCompletionListener listener) {
        boolean soundIsOn = (Boolean)AppsLocalConfig.readConfig(context, "", true, 2);
    }

    public void playDefaultSound(final MediaPlayer.OnCompletionListener listener) {
        boolean soundIsOn = (Boolean)AppsLocalConfig.readConfig(context, "", true, 2);
    }

    public void stopDefaultSound() {
        boolean soundIsOn = (Boolean)AppsLocalConfig.readConfig(context, "", true, 2);
        // Stops only when the flag read from AppsLocalConfig is true; clearing the reference then
        // makes isPlaying report false.
        if (soundIsOn && defaultPlayer != null) {
            defaultPlayer.stop();
            defaultPlayer.setOnCompletionListener(null);
            defaultPlayer = null;
        }
    }

    public MediaPlayer defaultPlayer;
    public MediaPlayer msgPlayer;
    public MediaPlayer sendPlayer;
    public MediaPlayer duPlayer;
    public MediaPlayer menuPlayer;

    private SoundPool mSoundPool;
    public static int soundID1;
    public static int soundID2;
    public static int soundID3;
    public static int soundID4;

    public boolean isPlaying() {
        return defaultPlayer != null?defaultPlayer.isPlaying():false;
    }

    public void initSoundPool() {
        // At most 2 streams play at once on the music stream; the load ID for R.raw.du is kept in
        // the static soundID3.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundID3 = mSoundPool.load(context, R.raw.du, 1);

    }

    public void playBackgroundEffect(int soundId) {
        try {
            // The previous track is stopped and released first, so only one player is held in this
            // field at a time.
            if (player != null) {
                player.stop();
                player.release();
            }
            player = MediaPlayer.create(context, soundId);
            player.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void stopBackgroundEffect() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    boolean soundPoolLoadOK = false;
    public void playSoundLoop(int soundId) {
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
            player = MediaPlayer.create(context, soundId);
            // This works like playBackgroundEffect, except that the new track repeats until
            // stopBackgroundEffect or another play call replaces it.
            player.setLooping(true);
            player.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
