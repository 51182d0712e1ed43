/*
 * Draws fifteen puzzle tiles placed from the menuItemsCoord resource, with a star on each
 * completed tile and a lock on tiles from index 5 on while content is locked. The back, help and
 * more-games buttons sit below the tiles. Completion is one int bitmask, saved to and restored
 * from SharedPreferences under "completed". On each release, an open help panel only closes.
 * Otherwise the tap goes to help, back, more games or a tile, and the result is reported to the
 * MenuListener.
 */
package com.brarezo.myfirstpuzzlesdino;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

/** The 15 puzzles with their stars and locks, the help panel and the menu's buttons. */
public class MenuScreen extends Screen {

	public interface MenuListener {
		/** itemIdx is the puzzle, or -1 for more games. */
		void onMenuItemActivated(int itemIdx);

		void onBackPressed();

		void onLockedContentPressed();
	}

	/** Items from this one on are locked until the content is unlocked. */
	private static final int FIRST_LOCKED = 5;
	private static final int[] HELP = { R.string.help_0, R.string.help_1, R.string.help_2 };

	/**
	 * While true, the help panel covers the menu and the next release only closes it.
	 */
	public boolean m_showHelp;
	private MenuListener m_listener;
	private boolean m_locked;
	/**
	 * The menu only stores and returns the difficulty; it does not use it itself.
	 */
	private int m_difficulty;
	/** Bit k is set when puzzle k is completed. */
	private int m_completed;
	private final Sprite m_background = new Sprite(R.drawable.background_menu, 0, 0);
	private final Sprite m_back = new Sprite(R.drawable.menu_back, 20, 390);
	private final Sprite m_help = new Sprite(R.drawable.bouton_info_rules, 340, 390);
	private final Sprite m_more = new Sprite(R.drawable.moregames, 640, 390);
	private final Sprite m_panel = new Sprite(R.drawable.panneau_aide, 100, 90);
	private final Bitmap m_star = load(R.drawable.star);
	private final Bitmap m_lock = load(R.drawable.lock);
	private final Sprite[] m_items = new Sprite[15];
	private final Paint m_helpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MenuScreen(ScreenSwitcher switcher) {
		super(switcher);
		// coords holds x, y pairs, so tile k sits at coords[2k], coords[2k+1], and the array needs
		// 30 values. Tile 0 loads the drawable "fond_01_b".
		int[] coords = switcher.getResources().getIntArray(R.array.menuItemsCoord);
		for (int k = 0; k < m_items.length; k++) {
			m_items[k] = new Sprite(resId(String.format("fond_%02d_b", k + 1), "drawable"),
					coords[2 * k], coords[2 * k + 1]);
		}
		m_helpPaint.setColor(Color.BLACK);
		m_helpPaint.setTextSize(22);
	}

	public void setListener(MenuListener listener) {
		m_listener = listener;
	}

	public void setLocked(boolean locked) {
		m_locked = locked;
		m_switcher.invalidate();
	}

	public void setDifficulty(int difficulty) {
		m_difficulty = difficulty;
	}

	public int getDifficulty() {
		return m_difficulty;
	}

	public void setCompleted(int puzzleId) {
		// For puzzle 3 this sets bit 3, value 8. Java uses only the low five bits of puzzleId in
		// the shift.
		m_completed |= 1 << puzzleId;
	}

	/** Clears every star. */
	public void reset() {
		m_completed = 0;
		m_switcher.invalidate();
	}

	public void saveState(SharedPreferences prefs) {
		// commit writes synchronously, so the value is on disk when this returns.
		prefs.edit().putInt("completed", m_completed).commit();
	}

	public void restoreState(SharedPreferences prefs) {
		// With nothing saved, the mask is 0 and no stars show.
		m_completed = prefs.getInt("completed", 0);
	}

	private boolean isLocked(int k) {
		// While locked, tiles 0 to 4 stay open; once unlocked, every tile is open.
		return m_locked && k >= FIRST_LOCKED;
	}

	@Override
	public void draw(Canvas canvas) {
		m_background.draw(canvas);
		for (int k = 0; k < m_items.length; k++) {
			Sprite item = m_items[k];
			item.draw(canvas);
			if ((m_completed >> k & 1) != 0) {
				canvas.drawBitmap(m_star, item.x + item.bitmap.getWidth() - m_star.getWidth(),
						item.y, null);
			}
			if (isLocked(k)) {
				canvas.drawBitmap(m_lock, item.x + (item.bitmap.getWidth() - m_lock.getWidth()) / 2,
						item.y + (item.bitmap.getHeight() - m_lock.getHeight()) / 2, null);
			}
		}
		m_back.draw(canvas);
		m_help.draw(canvas);
		m_more.draw(canvas);
		if (m_showHelp) {
			m_panel.draw(canvas);
			// The lines sit 30 pixels in from the panel's left edge and 70 apart. With the panel
			// at 100, 90, their baselines are at (130, 170), (130, 240) and (130, 310).
			for (int i = 0; i < HELP.length; i++) {
				canvas.drawText(m_switcher.getResources().getString(HELP[i]),
						m_panel.x + 30, m_panel.y + 80 + 70 * i, m_helpPaint);
			}
		}
	}

	@Override
	public void onTouch(int action, float x, float y) {
		if (action != MotionEvent.ACTION_UP) {
			return;
		}
		// Closing the help uses up the tap, so a tile under it is not opened.
		if (m_showHelp) {
			m_showHelp = false;
		} else if (m_help.contains(x, y)) {
			m_showHelp = true;
		} else if (m_back.contains(x, y)) {
			m_listener.onBackPressed();
		} else if (m_more.contains(x, y)) {
			m_listener.onMenuItemActivated(-1);
		} else {
			// Tiles are checked only after the buttons, so a button wins over a tile beneath it.
			for (int k = 0; k < m_items.length; k++) {
				if (m_items[k].contains(x, y)) {
					if (isLocked(k)) {
						m_listener.onLockedContentPressed();
					} else {
						m_listener.onMenuItemActivated(k);
					}
				}
			}
		}
	}
}
