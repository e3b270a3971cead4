/*
 * Checks that SetSensorOn registers the game loop for motion sensors, that readings fed through
 * host.sense come back through the Get* calls, and that registrations follow pause, resume and
 * turning sensors off. read() looks up a one-argument RMJNIMethod method by name through
 * reflection. It passes the axis, 0 to 2, as text and casts the result to Float.
 */
package com.jaltara.rann;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SensorTest extends Started {
    private float read(String method, int axis) throws Exception {
        return host.call(() -> (Float) RMJNIMethod.class.getMethod(method, byte[].class).invoke(jni, bytes("" + axis)));
    }

    @Test
    public void readingsFollowTheSensorsUntilTurnedOff() throws Exception {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));

        assertTrue(host.call(() -> jni.SetSensorOn(bytes("TRUE"))));
        assertTrue(sensors.hasListener(RMFrameworkActivity.gameLoop, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
        assertTrue(sensors.hasListener(RMFrameworkActivity.gameLoop, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)));
        host.sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
        host.sense(Sensor.TYPE_MAGNETIC_FIELD, 20f, 0f, -40f);
        // Gravity along z, with a magnetic field of x 20 and z -40, must give an orientation of
        // pi/2 on axis 0, within 1e-4.
        assertEquals("lying flat, facing east", Math.PI / 2, RMFrameworkActivity.gameLoop.getOrientation(0), 1e-4);
        // Once sensors are on, gravity is registered as well, next to the accelerometer and
        // magnetometer.
        assertTrue(sensors.hasListener(RMFrameworkActivity.gameLoop, manager.getDefaultSensor(Sensor.TYPE_GRAVITY)));
        host.sense(Sensor.TYPE_LINEAR_ACCELERATION, 1f, 2f, 3f);
        host.sense(Sensor.TYPE_GRAVITY, 0f, 1f, 9.8f);
        host.sense(Sensor.TYPE_GYROSCOPE, 0.5f, -1f, 2f);
        // Linear acceleration comes back as given. Gravity and gyroscope come back negated on each
        // axis, and GetRotationRate returns the same values as GetGyroscope.
        float[][] expected = {{1f, 2f, 3f}, {-0f, -1f, -9.8f}, {-0.5f, 1f, -2f}, {-0.5f, 1f, -2f}};
        String[] methods = {"GetAcceleration", "GetGravity", "GetGyroscope", "GetRotationRate"};
        for (int m = 0; m < methods.length; m++) {
            for (int axis = 0; axis < 3; axis++) {
                assertEquals(methods[m] + axis, expected[m][axis], read(methods[m], axis), 0f);
            }
        }

        // Pausing drops every listener. Resuming restores them, including the gyroscope, though
        // only after pumping for a while.
        host.controller.pause();
        assertFalse(sensors.hasListener(RMFrameworkActivity.gameLoop));
        host.controller.resume();
        host.pumpUntil(() -> sensors.hasListener(RMFrameworkActivity.gameLoop, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)), 3000);
        assertTrue(sensors.hasListener(RMFrameworkActivity.gameLoop, manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)));

        // Turning sensors off returns false, removes every listener and resets the readings, so
        // gravity's z axis reads 0.
        assertFalse(host.call(() -> jni.SetSensorOn(bytes("FALSE"))));
        assertFalse(sensors.hasListener(RMFrameworkActivity.gameLoop));
        assertEquals(0f, read("GetGravity", 2), 0f);
        // With sensors off, a pause and resume cycle must not register anything again, even after
        // a second of pumping.
        host.controller.pause();
        host.controller.resume();
        host.pump(1000);
        assertFalse(sensors.hasListener(RMFrameworkActivity.gameLoop));
    }
}
