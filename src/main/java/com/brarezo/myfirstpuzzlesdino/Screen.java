package com.brarezo.myfirstpuzzlesdino;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the four screens. A screen draws itself on a Canvas in the switcher's 800x480 design
 * space and takes touches in the same coordinates.
 */
public abstract class Screen {

	protected final ScreenSwitcher m_switcher;
	private final List<Bitmap> m_bitmaps = new ArrayList<Bitmap>();

	public Screen(ScreenSwitcher switcher) {
		m_switcher = switcher;
	}

	public abstract void draw(Canvas canvas);

	/** action is a MotionEvent action; x and y are design coordinates. */
	public void onTouch(int action, float x, float y) {
	}

	/** Decodes a drawable at its own pixel size; release() frees it. */
	protected Bitmap load(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(m_switcher.getResources(),
				resId, options);
		m_bitmaps.add(bitmap);
		return bitmap;
	}

	/** The id of the resource of that name and type in this package. */
	protected int resId(String name, String type) {
		return m_switcher.getResources().getIdentifier(name, type,
				m_switcher.getContext().getPackageName());
	}

	public void release() {
		for (Bitmap bitmap : m_bitmaps) {
			bitmap.recycle();
		}
		m_bitmaps.clear();
	}

	/** A bitmap placed at x, y; it is hit by the points that it covers. */
	protected class Sprite {
		Bitmap bitmap;
		float x, y;

		Sprite(int resId, float x, float y) {
			bitmap = load(resId);
			this.x = x;
			this.y = y;
		}

		void draw(Canvas canvas) {
			canvas.drawBitmap(bitmap, x, y, null);
		}

		boolean contains(float px, float py) {
			return px >= x && py >= y && px < x + bitmap.getWidth()
					&& py < y + bitmap.getHeight();
		}
	}
}
