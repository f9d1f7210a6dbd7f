/*
 * Hooks the first proximity sensor to a window and, on each reading, either locks and darkens that
 * window's attributes or restores them. The original flags and brightness are captured from the
 * window on the first reading. They are held with params until unregisterSensorListener clears
 * them, so the next registration captures them afresh.
 */
package jp.co.bravino.softphone.shared

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Window
import android.view.WindowManager

/**
 * Blanks the screen and blocks touches while the proximity sensor reports something near. It
 * restores both when the object moves away or the listener is unregistered.
 */
class AppProximitySensorManager(private val context: Context) {

    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    private var sensorListener: SensorEventListener? = null

    private var window: Window? = null
    private var params: WindowManager.LayoutParams? = null
    private var defaultFlags: Int = 0
    private var defaultBrightness: Float = 0.0f

    fun registerSensorListener(window: Window) {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensorList = sensorManager.getSensorList(Sensor.TYPE_PROXIMITY)
        // With no proximity sensor nothing is stored, so sensorManager stays null and
        // unregisterSensorListener has nothing to remove.
        if ( sensorList == null || sensorList.count() <= 0) return

        val sensor = sensorList[0]
        val sensorListener = object : SensorEventListener{
            override fun onSensorChanged(event: SensorEvent?) {
                // Events without a sensor type, from another sensor type, or without values are
                // dropped before values[0], the distance, is read.
                event?.sensor?.type ?:  return
                if (event.sensor.type != Sensor.TYPE_PROXIMITY) return
                if (event.values.count() == 0) return
                onProximitySensorChanged(window, event.values[0])
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            }
        }
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI)
        this.sensorManager = sensorManager
        this.sensor = sensor
        this.sensorListener = sensorListener
        this.window = window
    }

    fun unregisterSensorListener() {
        this.sensorManager?.unregisterListener(this.sensorListener, this.sensor)
        // A window left blanked by a near reading gets its saved flags and brightness back.
        if (this.params != null) window?.let { onProximitySensorChanged(it, 1.0f) }
        this.params = null
        this.defaultFlags = 0
        this.defaultBrightness = 0.0f
    }

    @Suppress("DEPRECATION")
    private fun onProximitySensorChanged(window: Window, distance: Float) {
        // Only the first reading captures defaults, so a later near reading cannot overwrite them
        // with the darkened flags.
        if (this.params == null) {
            val params = window.attributes
            this.defaultFlags = params.flags
            this.defaultBrightness  = params.screenBrightness
            this.params = params
        }
        val params = this.params
        if (params == null) return
        // Any distance of 0 or less counts as near. For example, 0.0 adds FLAG_NOT_TOUCHABLE and
        // sets brightness 0, while 5.0 puts back the captured flags and brightness.
        if (distance <= 0) {
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            params.screenBrightness = 0.0f
            window.attributes = params
        } else {
            params.flags = defaultFlags
            params.screenBrightness = defaultBrightness
            window.attributes = params
        }
    }
}
