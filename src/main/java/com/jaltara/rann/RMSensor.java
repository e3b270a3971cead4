/*
 * Caches the latest readings of five device sensors so the rest of the program can poll them by
 * axis. SetSensorOn registers this one listener for linear acceleration, accelerometer, gravity,
 * gyroscope and magnetic field, and onSensorChanged stores each event in a static array. Rotation
 * rate, gravity and the derived orientation are stored with every axis negated, while linear
 * acceleration is kept as reported. The constructor must run first to fetch the SensorManager;
 * onPause and onResume switch listening off and back on around the activity's pause.
 */
package com.jaltara.rann;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

class RMSensor implements SensorEventListener
{
	/**
	 * Static, like every field here, so all instances share one sensor state and the last
	 * constructed activity's manager.
	 */
	private static SensorManager m_SensorMgr			= null;
	private static float[] m_vAcceleration 				= { 0.f, 0.f, 0.f };
	private static float[] m_vGyroscope	   				= { 0.f, 0.f, 0.f };
	private static float[] m_vGravity	   				= { 0.f, 0.f, 0.f };
	private static float[] m_vRotationRate 				= { 0.f, 0.f, 0.f };
	/**
	 * Stays null until the first magnetic-field event; with m_mGravity it gates the orientation
	 * step.
	 */
	private static float[] m_mGeoMagnetic				= null;
	private static float[] m_mGravity					= null;
	private static boolean m_bIsOn						= false;
	/**
	 * Records whether listening was on when onPause ran, so onResume restores only that state.
	 */
	private static boolean m_bWasOn						= false;
	
	RMSensor(RMFrameworkActivity activity)
	{
		m_SensorMgr = (SensorManager)activity.getSystemService(activity.SENSOR_SERVICE);
	}
	
	void onPause()
	{
		if(m_bIsOn)
		{
			SetSensorOn(false);
			m_bWasOn = true;
		}
		else
			m_bWasOn = false;
	}
	
	void onResume()
	{
		if(m_bWasOn)
		{
			SetSensorOn(true);
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent sensorEvent)
	{
		// Events still queued after SetSensorOn(false) are dropped.
		if(m_bIsOn)
		{
			switch (sensorEvent.sensor.getType ())
			{
		        case Sensor.TYPE_GYROSCOPE:
		        	// The clone copies the event's values so the stored reading stays independent
		        	// of the event object.
		        	m_vRotationRate = sensorEvent.values.clone ();
					m_vRotationRate[0] = - m_vRotationRate[0];
					m_vRotationRate[1] = - m_vRotationRate[1];
					m_vRotationRate[2] = - m_vRotationRate[2];
		            break;
		
		        case Sensor.TYPE_GRAVITY:
		        	m_vGravity = sensorEvent.values.clone ();
		        	m_vGravity[0] = - m_vGravity[0];
		        	m_vGravity[1] = - m_vGravity[1];
		        	m_vGravity[2] = - m_vGravity[2];
		            break;
		        case Sensor.TYPE_LINEAR_ACCELERATION:
		        	m_vAcceleration = sensorEvent.values.clone ();
		            break;
		        case Sensor.TYPE_MAGNETIC_FIELD:
		        	m_mGeoMagnetic = sensorEvent.values.clone();
		            break;
		        case Sensor.TYPE_ACCELEROMETER:
					m_mGravity = sensorEvent.values.clone();
		            break;
                default:
                    break;
			}
			
			// Once both raw arrays exist, orientation is recomputed on every event of any type,
			// not only accelerometer or magnetic ones.
			if(m_mGravity!=null && m_mGeoMagnetic!=null)
			{
				float [] afR = new float [9];
				float [] afI = new float [9];
				
				// getRotationMatrix returns false for unusable input such as near-zero gravity;
				// m_vGyroscope then keeps its previous values.
				boolean bRes = SensorManager.getRotationMatrix (afR, afI, m_mGravity, m_mGeoMagnetic);
				if (bRes)
				{
					// getOrientation fills azimuth, pitch and roll in radians, which are stored
					// negated.
					SensorManager.getOrientation (afR, m_vGyroscope);
					m_vGyroscope[0] = - m_vGyroscope[0];
					m_vGyroscope[1] = - m_vGyroscope[1];
					m_vGyroscope[2] = - m_vGyroscope[2];
				}
			}
		}
	}
	
	@Override
	public void onAccuracyChanged (Sensor sensor, int i)
	{
		
	}
	
	/**
	 * Registers or unregisters only on a real change, so calling with true twice does not register
	 * twice; returns the new state, or false when no manager exists.
	 */
	boolean SetSensorOn(boolean bOn)
	{
		if (m_SensorMgr == null)
		{
			Log.wtf("RANN", "[ERR] Sendor Service was not found");
			return false;
		}
		
		Sensor DeviceSensor = null;
		
		if (bOn && !m_bIsOn)
		{
			int iDelay = SensorManager.SENSOR_DELAY_GAME;			// 20000 us delay
			DeviceSensor = m_SensorMgr.getDefaultSensor (Sensor.TYPE_LINEAR_ACCELERATION);
			m_SensorMgr.registerListener (this, DeviceSensor, iDelay);
			
			DeviceSensor = m_SensorMgr.getDefaultSensor (Sensor.TYPE_ACCELEROMETER);
			m_SensorMgr.registerListener (this, DeviceSensor, iDelay);
			
			DeviceSensor = m_SensorMgr.getDefaultSensor (Sensor.TYPE_GRAVITY);
			m_SensorMgr.registerListener (this, DeviceSensor, iDelay);

			DeviceSensor = m_SensorMgr.getDefaultSensor (Sensor.TYPE_GYROSCOPE);
			m_SensorMgr.registerListener (this, DeviceSensor, iDelay);
			
			DeviceSensor = m_SensorMgr.getDefaultSensor (Sensor.TYPE_MAGNETIC_FIELD);
			m_SensorMgr.registerListener (this, DeviceSensor, iDelay);
		}
		else if (!bOn && m_bIsOn)
		{
			// One call removes the listener from all five sensors.
			m_SensorMgr.unregisterListener(this);
		}
		Log.wtf("RANN", "[FWK] SetSensorOn(" + bOn +")");
		
		m_bIsOn = bOn;
		return m_bIsOn;
	}
	
	/**
	 * enAxis must be 0, 1 or 2, otherwise the array access throws; readings are zero until an
	 * event arrives.
	 */
	float GetRotationRate(int enAxis)
	{
		return m_vRotationRate[enAxis];
	}
	
	float GetGravity(int enAxis)
	{
		return m_vGravity[enAxis];
	}
	
	float GetAcceleration(int enAxis)
	{
		return m_vAcceleration[enAxis];
	}
	
	float GetGyroscope(int enAxis)
	{
		return m_vGyroscope[enAxis];
	}
}
