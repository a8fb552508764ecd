// Stand-in for the Bugtags SDK's ShakeDetector: listens to the accelerometer and reports a shake when most readings of the
// last half second (at least four) are accelerating harder than 13 m/s^2.
package com.bugtags.library.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayDeque;

public class ShakeDetector implements SensorEventListener {

    private static final int THRESHOLD = 13;
    private static final long WINDOW_NS = 500000000L;

    private final ShakeListener listener;
    private final ArrayDeque<long[]> samples = new ArrayDeque<long[]>();
    private SensorManager sensorManager;

    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
    }

    /** Starts listening; false when the device has no accelerometer. */
    public boolean start(SensorManager sensorManager) {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return false;
        }
        this.sensorManager = sensorManager;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        return true;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        boolean accelerating = x * x + y * y + z * z > THRESHOLD * THRESHOLD;
        samples.addLast(new long[] {event.timestamp, accelerating ? 1 : 0});
        while (!samples.isEmpty() && samples.peekFirst()[0] < event.timestamp - WINDOW_NS) {
            samples.removeFirst();
        }
        int count = 0;
        for (long[] sample : samples) {
            count += sample[1];
        }
        if (count >= 4 && count >= samples.size() * 3 / 4) {
            samples.clear();
            listener.hearShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
