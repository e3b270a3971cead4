/*
 * Keeps the latest linear acceleration, gravity, gyroscope and derived orientation readings in
 * static arrays read through the axis getters. setSensorOn registers this listener for five
 * sensors at game rate or unregisters it, and onSensorChanged stores each reading as it arrives.
 * Once both an accelerometer and a magnetic reading exist, every event recomputes orientation from
 * them. pauseSensors and resumeSensors wrap setSensorOn so sensors switched off by a pause come
 * back on resume. All state is static, so every instance shares it and a new instance replaces the
 * sensor manager.
 */
package com.jaltara.rann;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Arrays;

 class GameLoopManager implements SensorEventListener {
    private static SensorManager sensorManager;
    private static boolean sensorOn = false;
    private static boolean sensorPaused = false;

    /**
     * Each array holds three axis values; onSensorChanged replaces these arrays with fresh copies
     * rather than writing into them.
     */
    private static float[] linearAccel = {0.f, 0.f, 0.f}; 
    private static float[] orientation = {0.f, 0.f, 0.f};
    private static float[] gravity = {0.f, 0.f, 0.f};
    private static float[] gyroscope = {0.f, 0.f, 0.f};
    /**
     * Stay null until the first reading of each kind and are not cleared by setSensorOn, so after
     * a restart orientation can start from readings taken before it.
     */
    private static float[] magnetic = null;
    private static float[] accelerometer = null;

    GameLoopManager(RMFrameworkActivity activity) {
        sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] RMSensor has been created.");
    }

    /**
     * Index 0 to 2 selects the axis; other values throw ArrayIndexOutOfBoundsException.
     */
    float getLinearAccel(int direction) {
        return linearAccel[direction];
    }

    float getGravity(int axis) {
        return gravity[axis];
    }

    float getOrientation(int direction) {
        return orientation[direction];
    }

    float getGyroscope(int direction) {
        return gyroscope[direction];
    }

    boolean setSensorOn(boolean sensor) {
        // Every call, on or off, zeroes the readings first, so the getters return 0 until new
        // events arrive.
        Arrays.fill(linearAccel, 0.f);
        Arrays.fill(orientation, 0.f);
        Arrays.fill(gravity, 0.f);
        Arrays.fill(gyroscope, 0.f);

        // Without a sensor service sensorOn keeps its old value and false is returned.
        if (sensorManager == null) {
            RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[FWK] [ERR] Sensor Service was not found");
            return false;
        }

        // Orientation is computed from the accelerometer and magnetic field readings together.
        if (sensor && !sensorOn) {
            // linear accel part
            Sensor linearSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            // Registration happens only on an off-to-on change, so repeated calls while on do not
            // register the listener twice.
            sensorManager.registerListener(this, linearSensor, SensorManager.SENSOR_DELAY_GAME);

            // gravity sensor part
            Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_GAME);

            // gyroscope sensor part
            Sensor gyrocopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            sensorManager.registerListener(this, gyrocopeSensor, SensorManager.SENSOR_DELAY_GAME);

            // accelerometer sensor part
            Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);

            // magnetic field sensor part
            Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);

        } else if (!sensor && sensorOn) {
            // Unregisters this listener from every sensor it was registered for.
            sensorManager.unregisterListener(this);
        }

        RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] SetSensorOn(" + sensor + ")");
        // The returned value is the requested state, not a report of whether each registration
        // succeeded.
        sensorOn = sensor;
        return sensorOn;
    }

    /**
     * Records whether sensors were on so that resumeSensors turns them back on only in that case.
     */
    void pauseSensors() {
        if (sensorOn) {
            setSensorOn(false);
            sensorPaused = true;
        } else {
            sensorPaused = false;
        }
    }

    void resumeSensors() {
        if (sensorPaused) {
            setSensorOn(true);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Drops events still delivered after the sensors were switched off.
        if (!sensorOn) return;

        switch(event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                accelerometer = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magnetic = event.values.clone();
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                linearAccel = event.values.clone();
                break;
            case Sensor.TYPE_GRAVITY:
                gravity = event.values.clone();
                // Gravity, gyroscope and orientation are stored with all three axes negated.
                gravity[0] = -gravity[0];
                gravity[1] = -gravity[1];
                gravity[2] = -gravity[2];
                break;
            case Sensor.TYPE_GYROSCOPE:
                gyroscope = event.values.clone();
                gyroscope[0] = -gyroscope[0];
                gyroscope[1] = -gyroscope[1];
                gyroscope[2] = -gyroscope[2];
                break;
        }

        // r receives the rotation matrix and i the inclination matrix; when getRotationMatrix
        // returns false, orientation keeps its previous values.
        float[] r = new float[9];
        float[] i = new float[9];
        if (accelerometer != null && magnetic != null) {
            if (SensorManager.getRotationMatrix(r, i, accelerometer, magnetic)) {
                SensorManager.getOrientation(r, orientation);
                orientation[0] = -orientation[0];
                orientation[1] = -orientation[1];
                orientation[2] = -orientation[2];
            }
        }
    }
 }
