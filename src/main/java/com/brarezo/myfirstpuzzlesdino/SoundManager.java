/*
 * Holds the app's sound state in static fields. init must run before load or play, since both use
 * s_pool. Effects play only while unmuted. playMusic keeps one MediaPlayer at a time, releasing
 * the old one first. mute pauses playing music and marks it waiting; unmute starts waiting music
 * again.
 */
package com.brarezo.myfirstpuzzlesdino;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/** Sound effects through a SoundPool, music through one MediaPlayer, all silent while muted. */
public final class SoundManager {

	static SoundPool s_pool;
	static MediaPlayer s_music;
	/** The music stopped by mute(), or started while muted, that unmute() starts. */
	private static boolean s_musicWaiting;
	private static boolean s_muted;

	private SoundManager() {
	}

	public static void init(Context context) {
		if (s_pool != null) {
			s_pool.release();
		}
		// Up to four effects play at once; a second init releases the earlier pool first.
		s_pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public static int load(Context context, int resId) {
		return s_pool.load(context, resId, 1);
	}

	public static void play(int soundId) {
		if (!s_muted) {
			s_pool.play(soundId, 1, 1, 1, 0, 1);
		}
	}

	public static void unload(int soundId) {
		s_pool.unload(soundId);
	}

	public static void playMusic(Context context, int resId) {
		playMusic(context, resId, false);
	}

	/** Stops the music before and plays this one. */
	public static void playMusic(Context context, int resId, boolean loop) {
		stopMusic();
		s_music = MediaPlayer.create(context, resId);
		if (s_music != null) {
			s_music.setLooping(loop);
			// A track created while muted is marked waiting, so unmute starts it.
			s_musicWaiting = s_muted;
			if (!s_muted) {
				s_music.start();
			}
		}
	}

	public static void stopMusic() {
		if (s_music != null) {
			s_music.stop();
			s_music.release();
			s_music = null;
		}
	}

	public static void mute() {
		s_muted = true;
		if (s_music != null && s_music.isPlaying()) {
			s_music.pause();
			s_musicWaiting = true;
		}
	}

	public static void unmute() {
		s_muted = false;
		if (s_music != null && s_musicWaiting) {
			s_music.start();
		}
		// Cleared even when there is no music, so a later mute starts from a clean state.
		s_musicWaiting = false;
	}

	public static boolean isMuted() {
		return s_muted;
	}
}
