/*
 * Base of the Robolectric tests. Before each test it starts MyFirstPuzzles and finds its switcher
 * view. Its helpers turn design coordinates into touches, let slides finish, press the back key
 * and tell which screen shows. They also reach into the screens, the sound pool, the package
 * manager and the sensor manager.
 */
package com.brarezo.myfirstpuzzlesdino;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/** Plays the game as a person does, on the activity that Robolectric starts; places are design pixels. */
@RunWith(RobolectricTestRunner.class)
public abstract class Game {

	/**
	 * These match positions in switcher.mScreens, which screen() returns.
	 */
	static final int INTRO = 0, DIFFICULTY = 1, MENU = 2, PUZZLE = 3;
	ActivityController<MyFirstPuzzles> controller;
	MyFirstPuzzles game;
	ScreenSwitcher switcher;

	@Before
	public void launch() {
		// Each media source gets a 1000 ms duration and no preparation delay, so the shadow
		// MediaPlayer can prepare the music SoundManager creates.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MyFirstPuzzles.class).setup();
		game = controller.get();
		switcher = game.findViewById(R.id.switcher);
	}

	void relaunch() {
		// The old activity goes through pause, stop and destroy, so its saving runs before a new
		// one starts.
		controller.pause().stop().destroy();
		launch();
	}

	void touch(int action, float x, float y) {
		float scale = switcher.getScale();
		// onTouchEvent divides by the scale, so design points are multiplied first. At scale 2,
		// design (400, 360) is sent as (800, 720).
		switcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * scale, y * scale, 0));
	}

	/** Taps, then lets the slide that it starts end. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// A slide lasts 400 ms and touches are dropped while it runs. Advancing the looper one
		// second ends the slide.
		idle();
	}

	void idle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	boolean back() {
		boolean handled = game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		return handled;
	}

	int screen() {
		return Arrays.asList(switcher.mScreens).indexOf(switcher.getCurrentScreen());
	}

	/** The switcher drawn at design size. */
	Bitmap draw() {
		Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		switcher.draw(new Canvas(shot));
		return shot;
	}

	MenuScreen menu() {
		return (MenuScreen) switcher.mScreens[MENU];
	}

	PuzzleScreen puzzle() {
		return (PuzzleScreen) switcher.mScreens[PUZZLE];
	}

	boolean played(int resId) {
		return shadowOf(SoundManager.s_pool).wasResourcePlayed(resId);
	}

	void toMenu(int level) {
		// (400, 360) falls on the start sprite at 300, 320. The level tap then lands 80 pixels
		// right of the buttons' left edges at 120, 320 and 520, and 80 below their top at 160.
		tap(400, 360);
		tap(200 + 200 * level, 240);
	}

	void tapItem(int k) {
		int[] at = game.getResources().getIntArray(R.array.menuItemsCoord);
		tap(at[2 * k] + 65, at[2 * k + 1] + 39);
	}

	int[] spots(String array) {
		// The name joins array and the current puzzle id, for example "lockedcoord3".
		return game.getResources().getIntArray(game.getResources().getIdentifier(
				array + puzzle().getPuzzleId(), "array", game.getPackageName()));
	}

	/** Drags piece i from where it is to the spot (x, y). */
	void drag(int i, float x, float y) {
		Screen.Sprite piece = puzzle().m_pieces[i];
		// The press is 5 pixels in from the piece's corner, and the move and release keep that
		// offset, so the corner ends exactly at (x, y).
		touch(MotionEvent.ACTION_DOWN, piece.x + 5, piece.y + 5);
		touch(MotionEvent.ACTION_MOVE, x + 5, y + 5);
		touch(MotionEvent.ACTION_UP, x + 5, y + 5);
	}

	void place(int i) {
		int[] target = spots("lockedcoord");
		// The piece lands on its own spot, at distance 0, well under SNAP.
		drag(i, target[2 * i], target[2 * i + 1]);
	}

	/** An app of another maker that answers the intent. */
	void addActivityFor(Intent intent) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "org.example.app";
		app.activityInfo.name = "App";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	/** An accelerometer, listened to once the activity resumes. */
	Sensor addAccelerometer() {
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
		// Pausing and resuming makes the activity register its shake listener now that a sensor
		// exists.
		controller.pause().resume();
		return sensor;
	}

	void shake(Sensor sensor) {
		for (int i = 0; i < 3; i++) {
			shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE))
					.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
							.setSensor(sensor).setValues(new float[] { 30, 5, 9 }).build());
		}
	}
}
