/*
 * Plays short sound effects and one looping background track from static state shared by the whole
 * process. prepareSound loads a clip into the shared SoundPool and records its pool id under a
 * slot the caller chooses. playSound on the singleton throttles a request and queues it, and a
 * worker thread started by the constructor takes requests one at a time, plays each and then
 * sleeps. Music follows musicOn and the paused flag set by onPause and onResume, and checkMusic
 * re-evaluates it on each change. dispose stops the worker, and a later getInstance builds a new
 * one.
 */
package com.privalor.basket.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class SoundManager {
    /**
     * Slot count of the sounds table, so the soundid given to prepareSound and playSound must lie
     * in 0..63.
     */
    public static final int MAX_SOUND_COUNT = 64;
    private static SoundManager _instance;

    private static SoundPool soundpool = new SoundPool(10,
            AudioManager.STREAM_MUSIC, 0);

    private static boolean paused = false;
    private static boolean soundOn = true;

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static void setSoundOn(boolean isOn) {
        soundOn = isOn;
    }

    /**
     * Off by default, so no track plays until setMusicOn(true) is called.
     */
    private static boolean musicOn = false;

    public static boolean isMusicOn() {
        return musicOn;
    }

    private static MediaPlayer bgm;

    public static void setMusicVolume(float volume) {
        if (bgm != null) {
            bgm.setVolume(volume, volume);
        }
    }

    public static void setMusicOn(boolean isOn) {
        musicOn = isOn;
        checkMusic();
    }

    public static void onPause() {
        paused = true;
        checkMusic();
    }

    public static void onResume() {
        paused = false;
        checkMusic();
    }

    /**
     * Starts or pauses the track only when its playing state disagrees with musicOn and not
     * paused; with no track set it does nothing.
     */
    private static void checkMusic() {
        if (bgm != null) {
            boolean shouldPlay = musicOn && (!paused);
            if (shouldPlay && (!bgm.isPlaying())) {
                bgm.start();
            } else if ((!shouldPlay) && bgm.isPlaying()) {
                bgm.pause();
            }
        }
    }

    /**
     * Passing the current player again keeps it instead of releasing it; passing null releases the
     * old player and leaves no music.
     */
    public static void setBgMusic(MediaPlayer music) {
        boolean shouldPlay = musicOn && (!paused);
        // The previous player is released with its decoder.
        if (bgm != null && bgm != music) {
            bgm.release();
        }
        bgm = music;
        if (bgm != null) {
            bgm.setLooping(true);
            if (shouldPlay && (!bgm.isPlaying())) {
                bgm.start();
            }
        }
    }

    public static void setBgMusic(Context context, int resid) {
        setBgMusic(MediaPlayer.create(context, resid));
    }

    /**
     * The pool id returned by load is stored under soundid; slots that were never prepared hold 0.
     */
    public static void prepareSound(int soundid, Context context, int resid) {
        sounds[soundid] = soundpool.load(context, resid, 1);
    }

    public static SoundManager getInstance() {
        if (_instance == null)
            _instance = new SoundManager();
        return _instance;
    }

    /**
     * The worker is interrupted, so it ends even while it waits in take().
     */
    public static void dispose() {
        try {
            if (_instance != null) {
                _instance.running = false;
                _instance.worker.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        _instance = null;
    }

    private boolean running = true;
    private Thread worker;

    private SoundManager() {
        running = true;
        worker = new Thread(soundPlayer);
        worker.start();
    }

    private static int[] sounds;

    static {
        sounds = new int[MAX_SOUND_COUNT];
    }

    /**
     * Holds at most 10 pending sounds; playSound uses offer, so requests beyond that are dropped
     * instead of blocking the caller.
     */
    private final BlockingQueue<Sound> queue = new ArrayBlockingQueue<Sound>(10);
    private Runnable soundPlayer = new Runnable() {
        public void run() {
            while (running) {
                try {
                    consume(queue.take());
                } catch (InterruptedException e) {
                    System.out.println(e.getMessage());
                    break;
                }
            }
        }

        // The body runs once. A failed play skips the sleep; otherwise the worker pauses 100 ms,
        // so at most about ten sounds per second are played.
        private void consume(Sound sound) {
            do {
                if (sound != null) {
                    try {
                        soundpool.play(sounds[sound.soundId], sound.volume,
                                sound.volume, 1, 0, 1f);
                    } catch (Exception e) {
                        break;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (false);
        }
    };

    public void playSound(int soundid) {
        playSound(soundid, 1);
    }

    private long lastSoundTime = 0;
    private int lastSoundId = 0;

    /**
     * Throttles only back-to-back id 0 requests. When both this id and the last queued id are 0, a
     * request within 100 ms of lastSoundTime is skipped; any other pair uses a 0 ms gap and
     * passes. E.g. id 0 at 1000 ms, then id 0 at 1050 ms is skipped, and id 0 at 1120 ms passes.
     * lastSoundTime advances even while sound is off or paused.
     */
    public void playSound(int soundid, float volume) {
        long now = System.currentTimeMillis();
        int time = 0;
        if (soundid == 0 && lastSoundId == 0) {
            time = 100;
        }
        if (now - lastSoundTime >= time) {
            lastSoundTime = now;
            if (soundOn && (!paused)) {
                queue.offer(new Sound(soundid, volume));
                lastSoundId = soundid;
            }
        }
    }

    public static class Sound {
        public Sound(int soundId, float volume) {
            this.soundId = soundId;
            this.volume = volume;
        }

        float volume = 1;
        int soundId;
    }
}
