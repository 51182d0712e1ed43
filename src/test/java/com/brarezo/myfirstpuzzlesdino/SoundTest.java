/*
 * Tests how pausing, resuming and destroying the game act on SoundManager's mute flag and music
 * player. Taps drive the game, then lifecycle calls on the controller are checked against
 * SoundManager's static state and Robolectric shadows of the sound pool, keyguard and player.
 */
package com.brarezo.myfirstpuzzlesdino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SoundTest extends Game {

	@Test
	public void pauseMutesAndResumeUnmutesUnlessTheLockScreenShows() {
		tap(400, 360);
		controller.pause();
		assertTrue(SoundManager.isMuted());
		assertFalse(SoundManager.s_music.isPlaying());
		// Clears the pool's record of played sounds so the check below sees only what the tap made
		// while paused.
		shadowOf(SoundManager.s_pool).clearPlayed();
		tap(200, 240);
		assertFalse(played(R.raw.button));
		controller.resume();
		assertFalse(SoundManager.isMuted());
		assertTrue(SoundManager.s_music.isPlaying());
		controller.pause();
		KeyguardManager keyguard = (KeyguardManager) game.getSystemService(Context.KEYGUARD_SERVICE);
		// With restricted input mode on, the lock screen counts as showing, so resume keeps the
		// sound muted until the user-present broadcast.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		controller.resume();
		assertTrue(SoundManager.isMuted());
		shadowOf(keyguard).setinRestrictedInputMode(false);
		game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Lets the user-present broadcast reach its receiver before the mute flag is checked.
		idle();
		assertFalse(SoundManager.isMuted());
	}

	@Test
	public void destroyStopsTheMusic() {
		tap(400, 360);
		// Kept aside because destroy sets s_music to null, yet the player's final state must still
		// be read.
		MediaPlayer music = SoundManager.s_music;
		controller.pause().stop().destroy();
		assertNull(SoundManager.s_music);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}
}
