package com.brarezo.myfirstpuzzlesdino;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/** Listens to the accelerometer and calls onShake() once for each shake of the device. */
public abstract class ShakeHandler implements SensorEventListener {

	/** A strong movement, in multiples of gravity. */
	private static final float STRONG = 2.0f;
	/** Strong movements that make a shake... */
	private static final int MOVES = 3;
	/** ...each less than this many ms after the one before. */
	private static final long GAP_MS = 500;

	private int m_moves;
	private long m_lastMove;

	protected abstract void onShake();

	public void resume(Context context) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			throw new UnsupportedOperationException("No accelerometer");
		}
		manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause(Context context) {
		((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		if (Math.sqrt(x * x + y * y + z * z) < STRONG * SensorManager.GRAVITY_EARTH) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (now - m_lastMove > GAP_MS) {
			m_moves = 0;
		}
		m_lastMove = now;
		if (++m_moves == MOVES) {
			onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
