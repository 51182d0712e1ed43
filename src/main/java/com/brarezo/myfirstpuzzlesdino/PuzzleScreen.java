package com.brarezo.myfirstpuzzlesdino;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * One puzzle: its pieces are dragged from their start spots onto their spots on the board; in
 * letter order they must be placed one after the other.
 */
public abstract class PuzzleScreen extends Screen {

	public interface PuzzleStatusListener {
		void onPuzzleCompleted();

		void onBackPressed();

		void onPieceLocked(int idx);
	}

	/** How far, in design pixels, a piece may be dropped from its spot and still lock there. */
	private static final int SNAP = 40;

	private PuzzleStatusListener m_listener;
	private final int m_lockedSnd;
	private final int m_wrongSnd;
	private final int m_applaudSnd;
	private int m_puzzleId;
	private boolean m_ordered;
	private Sprite m_background;
	private Sprite m_board;
	private Sprite m_back;
	/** The loose pieces where they are, and the placed ones on their spots. */
	Sprite[] m_pieces;
	private Sprite[] m_placed;
	private int[] m_start;
	boolean[] m_locked;
	private int m_nLocked;
	private int m_dragged;
	private float m_grabX;
	private float m_grabY;

	public PuzzleScreen(ScreenSwitcher switcher) {
		super(switcher);
		Context context = switcher.getContext();
		m_lockedSnd = SoundManager.load(context, R.raw.locked);
		m_wrongSnd = SoundManager.load(context, R.raw.wrong);
		m_applaudSnd = SoundManager.load(context, R.raw.applaud);
	}

	public void setListener(PuzzleStatusListener listener) {
		m_listener = listener;
	}

	/** ordered: the pieces go in letter order; hard: the board is holderhard{id}. */
	public void setPuzzle(int id, boolean ordered, boolean hard) {
		release();
		m_puzzleId = id;
		m_ordered = ordered;
		Resources res = m_switcher.getResources();
		String suffix = (ordered ? "ordered" : "") + id;
		TypedArray loose = res.obtainTypedArray(resId("unlocked" + suffix, "array"));
		TypedArray placed = res.obtainTypedArray(resId("locked" + suffix, "array"));
		m_start = res.getIntArray(resId("unlockedcoord" + id, "array"));
		int[] target = res.getIntArray(resId("lockedcoord" + id, "array"));
		m_background = new Sprite(resId(String.format("fond_%02d_a", id + 1), "drawable"), 0, 0);
		// The board's corner is the first piece's spot.
		m_board = new Sprite(resId((hard ? "holderhard" : "holder") + id, "drawable"),
				target[0], target[1]);
		m_back = new Sprite(R.drawable.back, 690, 410);
		m_pieces = new Sprite[loose.length()];
		m_placed = new Sprite[m_pieces.length];
		for (int i = 0; i < m_pieces.length; i++) {
			m_pieces[i] = new Sprite(loose.getResourceId(i, 0), 0, 0);
			m_placed[i] = new Sprite(placed.getResourceId(i, 0), target[2 * i],
					target[2 * i + 1]);
		}
		loose.recycle();
		placed.recycle();
		reset();
	}

	public int getPuzzleId() {
		return m_puzzleId;
	}

	/** Puts every piece back at its start. */
	public void reset() {
		for (int i = 0; i < m_pieces.length; i++) {
			putBack(i);
		}
		m_locked = new boolean[m_pieces.length];
		m_nLocked = 0;
		m_dragged = -1;
		m_switcher.invalidate();
	}

	private void putBack(int i) {
		m_pieces[i].x = m_start[2 * i];
		m_pieces[i].y = m_start[2 * i + 1];
	}

	protected abstract void redrawOrderPanel(Canvas canvas, float slideFactor, int nPieces);

	/** Draws the letters of the pieces, pieceIdx being the next one to place. */
	protected abstract void drawOrder(Canvas canvas, int pieceIdx);

	@Override
	public void draw(Canvas canvas) {
		m_background.draw(canvas);
		m_board.draw(canvas);
		for (int i = 0; i < m_pieces.length; i++) {
			if (m_locked[i]) {
				m_placed[i].draw(canvas);
			} else if (i != m_dragged) {
				m_pieces[i].draw(canvas);
			}
		}
		if (m_dragged >= 0) {
			m_pieces[m_dragged].draw(canvas);
		}
		m_back.draw(canvas);
		if (m_ordered) {
			redrawOrderPanel(canvas, m_switcher.getScale(), m_pieces.length);
			drawOrder(canvas, m_nLocked);
		}
	}

	@Override
	public void onTouch(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN) {
			for (int i = m_pieces.length - 1; i >= 0 && m_dragged < 0; i--) {
				if (!m_locked[i] && m_pieces[i].contains(x, y)) {
					m_dragged = i;
					m_grabX = x - m_pieces[i].x;
					m_grabY = y - m_pieces[i].y;
				}
			}
		} else if (m_dragged >= 0) {
			m_pieces[m_dragged].x = x - m_grabX;
			m_pieces[m_dragged].y = y - m_grabY;
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				drop();
			}
		} else if (action == MotionEvent.ACTION_UP && m_back.contains(x, y)) {
			m_listener.onBackPressed();
		}
	}

	/** Locks the dragged piece on its spot when it is near and its turn, else sends it back. */
	private void drop() {
		int i = m_dragged;
		m_dragged = -1;
		if (Math.abs(m_pieces[i].x - m_placed[i].x) < SNAP
				&& Math.abs(m_pieces[i].y - m_placed[i].y) < SNAP
				&& (!m_ordered || i == m_nLocked)) {
			m_locked[i] = true;
			m_nLocked++;
			SoundManager.play(m_lockedSnd);
			m_listener.onPieceLocked(i);
			if (m_nLocked == m_pieces.length) {
				SoundManager.play(m_applaudSnd);
				m_listener.onPuzzleCompleted();
			}
		} else {
			putBack(i);
			SoundManager.play(m_wrongSnd);
		}
	}
}
