/*
 * Turns readings from the device's default light sensor into a coarse brightness level, stores it
 * in App.mAmbientLight and passes it to an optional listener on each sensor event. register
 * decides once whether the sensor is used: only at API level ICE_CREAM_SANDWICH or above and only
 * when the light sensor preference is on. unregister reads the same mDisabled flag, so it removes
 * the listener only when register actually attached one.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

public class LightSensor implements SensorEventListener {
    
    private Display.OnSettingChangedListener mListener = null;
    private boolean mDisabled;
    
    public void register(Context context, Display.OnSettingChangedListener l) {
        
        // The decision is made on each register call and kept for unregister; when disabled, the
        // listener is still stored but no events arrive.
        mDisabled = (Util.getSDKVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH || !Preferences.getXMLPrefLightSensor(context));
        mListener = l;
        
        if (!mDisabled) {
            SensorManager sm = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            Sensor lightSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
            sm.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            Log.w(getClass(), "light sensor disabled");
        }
    }
    
    public void unregister(Context context) {
        if (!mDisabled) {
            SensorManager sm = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            Sensor lightSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
            sm.unregisterListener(this, lightSensor);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        
        // The reading is truncated to an integer and then bucketed; the levels are not evenly
        // spaced (1 to 4, then steps of 3), e.g. 250 lux falls in the 100 to 399 band and gives
        // level 7.
        final int lux = (int) event.values[0];
        int level;
        
        if (lux < 10) {
            level = 1;
        } else if (lux < 20) {
            level = 2;
        } else if (lux < 40) {
            level = 3;
        } else if (lux < 100) {
            level = 4;
        } else if (lux < 400) {
            level = 7;
        } else if (lux < 1600) {
            level = 10;
        } else if (lux < 10000) {
            level = 13;
        } else if (lux < 50000) {
            level = 16;
        } else {
            level = 19;
        }
        
        // Only a change of level is logged, but the listener below is called on every event even
        // when the level is unchanged.
        if (level!=App.mAmbientLight) {
            Log.d(getClass(), "light " + level + ", " + lux);
        }
        
        App.mAmbientLight = level;
        
        if (mListener!=null) {
            mListener.onSettingChanged(App.mAmbientLight);
        }
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
