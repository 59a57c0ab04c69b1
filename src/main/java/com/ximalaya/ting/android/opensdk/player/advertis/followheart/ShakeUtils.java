/*
 * Detects a shake of the phone from accelerometer readings. onResume registers for the
 * accelerometer at game rate, and onPause unregisters. onSensorChanged evaluates at most one event
 * per 70 ms, compares it with the last evaluated reading, and calls the listener when the rate of
 * change reaches the threshold. setOnShakeListener can swap or clear the listener at any time.
 */
package com.ximalaya.ting.android.opensdk.player.advertis.followheart;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ximalaya.ting.android.xmutil.SystemServiceUtils;

/**
 * 摇一摇
 *
 * 原理：根据两次采样之间加速度的变化量和时间间隔计算摇晃速度，达到设定的阈值时即认为摇了一次手机。
 *
 * 一般使用该类先初始化实例，再重写OnShakeListener()接口的onShake()方法即可。
 */
public class ShakeUtils implements SensorEventListener {

    /**
     * The minimum gap in milliseconds between evaluated samples. Events that arrive sooner are
     * dropped without updating the stored values.
     */
    private static final int UPTATE_INTERVAL_TIME = 70;
    private static final int SPEED_SHRESHOLD = 2000; // 摇晃敏感度系数，数值越小越敏感
    private SensorManager mSensorManager = null;
    private OnShakeListener mOnShakeListener = null;
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    public ShakeUtils(Context context) {
        // The manager may be null, and then onResume and onPause do nothing.
        mSensorManager = SystemServiceUtils.getSensorManager(context);
    }

    public void setOnShakeListener(OnShakeListener mOnShakeListener) {
        this.mOnShakeListener = mOnShakeListener;
    }

    public void onResume() {
        if(mSensorManager!=null) {
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void onPause() {
        if(mSensorManager!=null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastUpdateTime;
        if (timeInterval < UPTATE_INTERVAL_TIME) {
            return;
        }
        // Only evaluated samples move the baseline, so a delta always spans at least 70 ms.
        lastUpdateTime = currentTime;

        float currentX = event.values[0];
        float currentY = event.values[1];
        float currentZ = event.values[2];
        float deltaX = currentX - lastX;
        float deltaY = currentY - lastY;
        float deltaZ = currentZ - lastZ;
        lastX = currentX;
        lastY = currentY;
        lastZ = currentZ;

        // The speed is the size of the change vector divided by the elapsed milliseconds, times
        // 10000. Deltas of (12, 8, 0) give about 14.42; over 70 ms that is about 2060, which
        // reaches 2000 and fires. Deltas of (3, 4, 0) give 5, which is about 714 and does not
        // fire.
        double speed = Math.sqrt((deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)) / timeInterval * 10000;
        if (speed >= SPEED_SHRESHOLD && mOnShakeListener != null) {
            mOnShakeListener.onShake();
        }
    }

    public interface OnShakeListener{
        void onShake();
    }
}
