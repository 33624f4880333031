/*
 * Blanks the screen while something is close to the proximity sensor. Construction creates a
 * PROXIMITY_SCREEN_OFF wake lock and registers this object for proximity events. onSensorChanged
 * holds the lock while the reading is 0 and drops it otherwise, but only when context is present
 * and WAKE_LOCK is granted. release() must be called to stop listening and free any held lock.
 */
package com.bratabex.cphone.ui.conversation

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.PowerManager
import android.util.Log

import com.bratabex.cphone.utils.checkPermission

class ProximityController(val context: Context?) : SensorEventListener {
  private val TAG = "ProximityController"
  private val wakeLock: PowerManager.WakeLock?

  init {

    val mPowerManager = context?.getSystemService(Context.POWER_SERVICE) as PowerManager?
    wakeLock = mPowerManager?.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "com.messenger.strim:$TAG")

    val mSensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager

    val mProximity = mSensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    if (mProximity != null) {
      // Registers only if the device has a proximity sensor. Without one, onSensorChanged never
      // runs and the lock is never taken.
      mSensorManager?.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL)
      mProximity.power
    }
  }

  override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
  }

  override fun onSensorChanged(event: SensorEvent?) {
    // A missing event or values array counts as far (100f), so a held lock gets released.
    val sensorDistance = if (event == null || event.values == null) 100f else event.values[0]
    Log.d(TAG, "sensorDistance=$sensorDistance")
    if (context != null &&
        checkPermission(context, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
      // Only an exact 0 counts as near. A reading of 5.0, for example, releases the lock.
      if (sensorDistance == 0f) {
        // The isHeld check avoids stacking acquires on the reference-counted lock, which would
        // need matching releases.
        if (wakeLock == null || !wakeLock.isHeld) {
          wakeLock?.acquire()
        }
      } else {
        if (wakeLock != null && wakeLock.isHeld) {
          wakeLock.release()
        }
      }
    }
  }



  fun release(){
    val sensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    sensorManager.unregisterListener(this)
    // Frees the lock if the sensor was still reporting near when released.
    if (wakeLock != null && wakeLock.isHeld) {
      wakeLock.release()
    }
  }
}
