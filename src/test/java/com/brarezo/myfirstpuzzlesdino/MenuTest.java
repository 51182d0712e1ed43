/*
 * Checks that an open tile opens its puzzle and how back and help behave. Also checks that stars
 * survive a relaunch and that a shake on the menu clears them.
 */
package com.brarezo.myfirstpuzzlesdino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Sensor;

import org.junit.Test;

public class MenuTest extends Game {

	@Test
	public void anOpenItemOpensItsPuzzle() {
		toMenu(0);
		tapItem(3);
		assertFalse(SoundManager.s_music.isLooping());
		assertEquals(PUZZLE, screen());
		assertEquals(3, puzzle().getPuzzleId());
		assertEquals(3, puzzle().m_pieces.length);
	}

	@Test
	public void backButtonAndBackKeyLeadToDifficultyAndHideHelp() {
		// (80, 420) hits the back sprite at 20, 390, and (400, 420) the help sprite at 340, 390.
		toMenu(0);
		tap(80, 420);
		assertEquals(DIFFICULTY, screen());
		tap(200, 240);
		tap(400, 420);
		// With help showing, the back key still leaves the menu and the panel is hidden.
		assertTrue(back());
		assertEquals(DIFFICULTY, screen());
		assertFalse(menu().m_showHelp);
	}

	@Test
	public void helpOpensAndATapClosesItWithoutOpeningAPuzzle() {
		toMenu(0);
		tap(400, 420);
		assertTrue(menu().m_showHelp);
		tapItem(0);
		assertFalse(menu().m_showHelp);
		assertEquals(MENU, screen());
	}

	/** A new activity restores the stars, which its onStop saves again. */
	@Test
	public void starsAreKeptAndAShakeClearsThem() {
		toMenu(0);
		tapItem(3);
		for (int i = 0; i < 3; i++) {
			place(i);
		}
		back();
		relaunch();
		// Stopping saves the preferences, so stars() reads the stored mask: 1 << 3 = 8 for puzzle
		// 3.
		controller.pause().stop();
		assertEquals(1 << 3, stars());
		controller.restart().resume();
		Sensor sensor = addAccelerometer();
		toMenu(0);
		// The shake happens on the menu, and stopping again stores the cleared mask.
		shake(sensor);
		controller.pause().stop();
		assertEquals(0, stars());
	}

	private int stars() {
		return game.getPreferences(Activity.MODE_PRIVATE).getInt("completed", -1);
	}
}
