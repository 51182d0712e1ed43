/*
 * Draws the intro picture, the title and the start button, and calls the listener when a finger
 * lifts over the start button.
 */
package com.brarezo.myfirstpuzzlesdino;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** The first screen: the intro picture, the title and the start button. */
public class IntroScreen extends Screen {

	public interface ButtonClickedListener {
		void onButtonClicked();
	}

	private ButtonClickedListener m_listener;
	private final Sprite m_intro = new Sprite(R.drawable.intro, 0, 0);
	private final Sprite m_title = new Sprite(R.drawable.title, 150, 60);
	private final Sprite m_start = new Sprite(R.drawable.start, 300, 320);

	public IntroScreen(ScreenSwitcher switcher) {
		super(switcher);
	}

	public void setListener(ButtonClickedListener listener) {
		m_listener = listener;
	}

	@Override
	public void draw(Canvas canvas) {
		m_intro.draw(canvas);
		m_title.draw(canvas);
		m_start.draw(canvas);
	}

	@Override
	public void onTouch(int action, float x, float y) {
		// A press that slides off the button before lifting does nothing. The listener must be set
		// first, because it is called unchecked.
		if (action == MotionEvent.ACTION_UP && m_start.contains(x, y)) {
			m_listener.onButtonClicked();
		}
	}
}
