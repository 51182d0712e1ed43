/*
 * Launches the game activity under Robolectric with native graphics, saves a PNG of its drawn
 * window and prints which screen the switcher shows.
 */
package com.brarezo.myfirstpuzzlesdino;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the game on Robolectric, its host here: mvn -q test -Dtest=Start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The host's part: media that MediaPlayer can play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup runs create, start and resume, so the window is laid out with real sizes before it
		// is drawn.
		MyFirstPuzzles game = Robolectric.buildActivity(MyFirstPuzzles.class).setup().get();
		View window = game.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// The path is relative to the working directory, which under Maven is the project folder.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ScreenSwitcher switcher = game.findViewById(R.id.switcher);
		// The printed number is the current screen's index in mScreens, or -1 if it is not among
		// them.
		System.out.println("Showing screen " + Arrays.asList(switcher.mScreens)
				.indexOf(switcher.getCurrentScreen()) + " (intro 0, difficulty 1, menu 2, puzzle 3)");
	}
}
