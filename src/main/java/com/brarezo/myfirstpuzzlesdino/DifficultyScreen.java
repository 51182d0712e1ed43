/*
 * Shows three level buttons and a more-games button over a background. While a finger is down or
 * moving, the level button under it is drawn in its pressed look. On release, the level under the
 * finger (0, 1 or 2) goes to the listener, or -1 when only the more-games button is under it.
 * setListener must be called before any release lands on a button, because onTouch calls the
 * listener directly.
 */
package com.brarezo.myfirstpuzzlesdino;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** Chooses the difficulty with three level buttons, and leads to more games. */
public class DifficultyScreen extends Screen {

	public interface DifficultyListener {
		/** level is 0, 1 or 2, or -1 for more games. */
		void onDifficultyChanged(int level);
	}

	private DifficultyListener m_listener;
	private final Sprite m_background = new Sprite(R.drawable.background, 0, 0);
	private final Sprite m_more = new Sprite(R.drawable.moregames, 640, 390);
	/**
	 * m_levels and m_pressed pair up index by index at the same spots, so draw can swap one for
	 * the other.
	 */
	private final Sprite[] m_levels = {
			new Sprite(R.drawable.bouton_dif_01, 120, 160),
			new Sprite(R.drawable.bouton_dif_02, 320, 160),
			new Sprite(R.drawable.bouton_dif_03, 520, 160) };
	private final Sprite[] m_pressed = {
			new Sprite(R.drawable.bouton_dif_01_choixlevel, 120, 160),
			new Sprite(R.drawable.bouton_dif_02_choixlevel, 320, 160),
			new Sprite(R.drawable.bouton_dif_03_choixlevel, 520, 160) };
	/**
	 * This is the index drawn from m_pressed instead of m_levels; -1 matches no index, so every
	 * button is drawn normally.
	 */
	private int m_pressedLevel = -1;

	public DifficultyScreen(ScreenSwitcher switcher) {
		super(switcher);
	}

	public void setListener(DifficultyListener listener) {
		m_listener = listener;
	}

	@Override
	public void draw(Canvas canvas) {
		m_background.draw(canvas);
		for (int i = 0; i < m_levels.length; i++) {
			(i == m_pressedLevel ? m_pressed : m_levels)[i].draw(canvas);
		}
		m_more.draw(canvas);
	}

	@Override
	public void onTouch(int action, float x, float y) {
		int level = -1;
		// level stays -1 when no button is hit; if buttons overlapped, the last one hit would win.
		for (int i = 0; i < m_levels.length; i++) {
			if (m_levels[i].contains(x, y)) {
				level = i;
			}
		}
		// The highlight follows the finger, so sliding off a button clears it before the release.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			m_pressedLevel = level;
		} else {
			m_pressedLevel = -1;
			// Only a release reports anything. A cancel just clears the highlight. A release over
			// the more-games sprite with no level under it sends -1.
			if (action == MotionEvent.ACTION_UP
					&& (level >= 0 || m_more.contains(x, y))) {
				m_listener.onDifficultyChanged(level);
			}
		}
	}
}
