package com.zenrovel.mosaic.utilities;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake when at least four accelerometer readings stronger than 1.4 g arrive within half
 * a second. After a shake the count starts over.
 */
public final class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_ACCELERATION = 1.4f * SensorManager.GRAVITY_EARTH;
    private static final long WINDOW_NS = 500_000_000L;
    private static final int SHAKE_READINGS = 4;
    private final ShakeListener listener;
    private SensorManager sensorManager;
    private long firstReadingNs;
    private int readings;

    public interface ShakeListener {
        void onShake();
    }

    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Listens to the accelerometer; false when the device has none.
     */
    public boolean start(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        return accelerometer != null
                && sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Stops listening; start listens again.
     */
    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (x * x + y * y + z * z < SHAKE_ACCELERATION * SHAKE_ACCELERATION) {
            return;
        }
        if (readings == 0 || event.timestamp - firstReadingNs > WINDOW_NS) {
            firstReadingNs = event.timestamp;
            readings = 0;
        }
        if (++readings >= SHAKE_READINGS) {
            readings = 0;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
