/*
 * Checks that the game opens on the intro screen and that the drawn frame shows the intro, title
 * and start images at fixed points.
 */
package com.brarezo.myfirstpuzzlesdino;

import static org.junit.Assert.assertEquals;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class StartTest extends Game {

	/** Robolectric's device has no accelerometer: the game starts all the same. */
	@Test
	@GraphicsMode(NATIVE)
	public void startsOnTheDrawnIntro() {
		assertEquals(INTRO, screen());
		Bitmap shot = draw();
		assertEquals(pixel(R.drawable.intro), shot.getPixel(20, 20));
		assertEquals(pixel(R.drawable.title), shot.getPixel(400, 70));
		assertEquals(pixel(R.drawable.start), shot.getPixel(400, 330));
	}

	private int pixel(int drawable) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at the image's stored size instead of scaling for screen density, so the sampled
		// pixel comes from the image itself.
		options.inScaled = false;
		return BitmapFactory.decodeResource(game.getResources(), drawable, options).getPixel(10, 10);
	}
}
