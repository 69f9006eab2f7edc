package com.calsavio.matrui.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SCUIShakeDetector implements SensorEventListener {

    /*
    * The gForce that is necessary to register as shake.
    * Must be greater than 1G (one earth gravity unit).
    */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    /**
     * After a shake is counted, further shakes within 500 ms are ignored.
     */
    private static final int SHAKE_SLOP_TIME_MS = 500;
    /**
     * If more than 2000 ms pass since the last counted shake, the count restarts at 1.
     */
    private static final int SHAKE_COUNT_RESET_TIME_MS = 2000;

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        this.mListener = listener;
    }

    public interface OnShakeListener {
        public void onShake(int count);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // ignore
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Without a listener, readings are dropped and the shake state is left unchanged.
        if (mListener != null) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Dividing by standard gravity gives g units. For example, x=y=0 and z=9.81 gives
            // gForce 1.0, while gForce 2.7 is about 26.5 m/s².
            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;

            // gForce will be close to 1 when there is no movement.
            float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
            if (gForce > SHAKE_THRESHOLD_GRAVITY) {
                final long now = System.currentTimeMillis();
                // ignore shake events too close to each other (500ms)
                if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                    return;
                }

                // reset the shake count after 2 seconds of no shakes
                if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                    mShakeCount = 0;
                }

                // The timestamp only moves on counted shakes, so slop and reset are both measured
                // from the last counted one.
                mShakeTimestamp = now;
                mShakeCount ++;
                mListener.onShake(mShakeCount);
            }
        }
    }
}
