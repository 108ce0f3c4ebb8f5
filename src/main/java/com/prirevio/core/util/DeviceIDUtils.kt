/*
 * Gives one stable device id per install, preferring the system's ANDROID_ID.
 */
package com.prirevio.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

object DeviceIDUtils {

    /**
     * The device id sent with the TCP login: ANDROID_ID, or a random id kept in the app's
     * preferences when the system has none.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(ctx: Context): String {
        val id = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
        if (!id.isNullOrEmpty()) return id
        val pref = ctx.getSharedPreferences("device_id", Context.MODE_PRIVATE)
        // The random id is made only when none is stored yet, so later calls return the same
        // value; apply writes it in the background.
        return pref.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            pref.edit().putString("device_id", it).apply()
        }
    }
}
