package com.brarezo.myfirstpuzzlesdino;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one of mScreens, scaled from the 800x480 design space to the view, passes touches to it
 * and slides from one screen to the next.
 */
public class ScreenSwitcher extends View {

	static final int WIDTH = 800;
	static final int HEIGHT = 480;
	private static final long SLIDE_MS = 400;

	/** Array position is the screen index. */
	public Screen[] mScreens;
	private int m_current;
	private Screen m_previous;
	private int m_trans;
	private long m_slideStart = -SLIDE_MS;

	public ScreenSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Slides to mScreens[idx]: trans 1 brings it in from the right, 0 from the left. */
	public void switchScreen(int idx, int trans) {
		m_previous = getCurrentScreen();
		m_current = idx;
		m_trans = trans;
		m_slideStart = SystemClock.uptimeMillis();
		invalidate();
	}

	public boolean isAnimating() {
		return SystemClock.uptimeMillis() - m_slideStart < SLIDE_MS;
	}

	public Screen getCurrentScreen() {
		return mScreens[m_current];
	}

	public int getActualHeight() {
		return getHeight();
	}

	/** Design pixels to view pixels. */
	float getScale() {
		return Math.min((float) getWidth() / WIDTH, (float) getHeight() / HEIGHT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.scale(getScale(), getScale());
		if (isAnimating()) {
			float shift = WIDTH * (SystemClock.uptimeMillis() - m_slideStart)
					/ (float) SLIDE_MS * (m_trans == 1 ? -1 : 1);
			canvas.save();
			canvas.translate(shift, 0);
			m_previous.draw(canvas);
			canvas.restore();
			canvas.translate(shift + (m_trans == 1 ? WIDTH : -WIDTH), 0);
			invalidate();
		}
		getCurrentScreen().draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isAnimating()) {
			getCurrentScreen().onTouch(event.getActionMasked(),
					event.getX() / getScale(), event.getY() / getScale());
			invalidate();
		}
		return true;
	}

	public void release() {
		for (Screen screen : mScreens) {
			screen.release();
		}
	}
}
