/*
 * Plays puzzles by dragging pieces. Covers each level's sounds and letters, refused drops, the
 * hard board and the order panel at level 2, the back button and key, and a shake putting pieces
 * back.
 */
package com.brarezo.myfirstpuzzlesdino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class PuzzleTest extends Game {

	/** Puzzle 3 has the pieces X, Y and Z. */
	@Test
	public void aPuzzleIsFinishedByDraggingAtEachLevelWithLettersAboveLevel0() {
		for (int level = 0; level < 3; level++) {
			toMenu(level);
			tapItem(3);
			// Clearing the played list makes the sound checks see only this round.
			shadowOf(SoundManager.s_pool).clearPlayed();
			for (int i = 0; i < 3; i++) {
				place(i);
				assertTrue(puzzle().m_locked[i]);
			}
			assertTrue(played(R.raw.locked) && played(R.raw.applaud));
			// The letter sounds x and z play only at levels 1 and 2.
			assertEquals(level > 0, played(R.raw.x) && played(R.raw.z));
			assertEquals(1 << 3, game.getPreferences(Activity.MODE_PRIVATE).getInt("completed", 0));
			// The first back returns to the menu, the second to the difficulty screen, where
			// toMenu starts the next round.
			back();
			back();
		}
	}

	@Test
	public void wrongAndOutOfOrderDropsGoBack() {
		toMenu(1);
		tapItem(3);
		// At level 1 the pieces go in order, so piece 1 on its own spot before piece 0 is refused.
		place(1);
		assertFalse(puzzle().m_locked[1]);
		assertAtStart(1);
		assertTrue(played(R.raw.wrong));
		// A drop away from piece 0's spot sends it back.
		drag(0, 100, 400);
		assertAtStart(0);
	}

	private void assertAtStart(int i) {
		int[] start = spots("unlockedcoord");
		// A delta of 0 is exact, because putBack copies the coordinates straight from the array.
		assertEquals(start[2 * i], puzzle().m_pieces[i].x, 0);
		assertEquals(start[2 * i + 1], puzzle().m_pieces[i].y, 0);
	}

	/** At level 2 the board is the hard one, and the next letter of the order panel is white. */
	@Test
	@GraphicsMode(NATIVE)
	public void level2ShowsTheHardBoardAndTheNextLetterWhite() {
		toMenu(2);
		tapItem(0);
		int[] board = spots("lockedcoord");
		// Compares the pixel 5 in from the board's corner with the same pixel of the hard board
		// bitmap.
		assertEquals(BitmapFactory.decodeResource(game.getResources(), R.drawable.holderhard0)
				.getPixel(5, 5), draw().getPixel(board[0] + 5, board[1] + 5));
		assertTrue(whiteLetter(draw(), 0) && !whiteLetter(draw(), 1));
		place(0);
		assertTrue(!whiteLetter(draw(), 0) && whiteLetter(draw(), 1));
	}

	/** Letters sit 103 pixels apart from x = 15, in the panel at the bottom. */
	private boolean whiteLetter(Bitmap shot, int i) {
		// Letter i is searched in a 30 by 40 window. For i = 1 that is x 118 to 147 and y 420 to
		// 459.
		for (int x = 15 + 103 * i; x < 45 + 103 * i; x++) {
			for (int y = 420; y < 460; y++) {
				// 0xffffffff is opaque white in ARGB.
				if (shot.getPixel(x, y) == 0xffffffff) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void backButtonAndBackKeyReturnToTheMenuWithMusic() {
		toMenu(0);
		tapItem(0);
		// (740, 440) hits the back sprite at 690, 410.
		tap(740, 440);
		assertEquals(MENU, screen());
		// Back on the menu, the music loops again.
		assertTrue(SoundManager.s_music.isLooping());
		tapItem(0);
		assertTrue(back());
		assertEquals(MENU, screen());
	}

	@Test
	public void aShakePutsThePiecesBack() {
		Sensor sensor = addAccelerometer();
		toMenu(0);
		tapItem(3);
		place(0);
		shake(sensor);
		assertFalse(puzzle().m_locked[0]);
		assertAtStart(0);
	}
}
