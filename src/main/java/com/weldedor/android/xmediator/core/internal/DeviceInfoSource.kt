package com.weldedor.android.xmediator.core.internal

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/** What the device tells about itself. */
internal class DeviceInfoSource {
    /**
     * The advertising id (ifa), or null when Google Play services do not give one. It blocks, so
     * call it off the main thread.
     */
    fun advertisingId(context: Context): String? = try {
        AdvertisingIdClient.getAdvertisingIdInfo(context).id
    } catch (e: Exception) {
        null
    }
}
