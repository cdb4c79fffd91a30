/*
 * Converts a Gson-read caching config, keyed by short serialized names, into an
 * InstanceCachingConfig by mapping each present per-format entry to its AdFormat and passing along
 * the optional cache report settings.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

data class InstanceCachingConfigDTO(
    @SerializedName("cre") private var cacheReportConfig: CacheReportConfigDto? = null,
    @SerializedName("ban") private var banner: AdCachingConfigDto? = null,
    @SerializedName("ban_m") private var bannerMrec: AdCachingConfigDto? = null,
    @SerializedName("itt") private var interstitial: AdCachingConfigDto? = null,
    @SerializedName("rew") private var rewarded: AdCachingConfigDto? = null,
    @SerializedName("apo") private var appOpen: AdCachingConfigDto? = null,
    @SerializedName("nat_c") private var nativeCompact: AdCachingConfigDto? = null,
    @SerializedName("nat_s") private var nativeStandard: AdCachingConfigDto? = null,
) {

    fun toInstanceCachingConfig(): InstanceCachingConfig {
        // Formats whose field is null are left out of the map, so a DTO with every field null
        // yields an empty map.
        val map = buildMap {
            banner?.let { put(AdFormat.BANNER, it.toConfig()) }
            // The single banner entry fills both BANNER and BANNER_VARIANT, so the two formats get
            // the same settings.
            banner?.let { put(AdFormat.BANNER_VARIANT, it.toConfig()) }
            bannerMrec?.let { put(AdFormat.MREC, it.toConfig()) }
            interstitial?.let { put(AdFormat.INTERSTITIAL, it.toConfig()) }
            rewarded?.let { put(AdFormat.REWARDED, it.toConfig()) }
            appOpen?.let { put(AdFormat.APP_OPEN, it.toConfig()) }
            nativeStandard?.let { put(AdFormat.NATIVE_STANDARD, it.toConfig()) }
            nativeCompact?.let { put(AdFormat.NATIVE_COMPACT, it.toConfig()) }
        }
        // The cache report config stays null when its field was absent.
        return InstanceCachingConfig(
            cacheReportConfig?.toConfig(),
            map,
        )
    }
}
