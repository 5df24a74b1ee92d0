package com.renrolor.game.core.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.renrolor.game.domain.model.PerformanceTier

object DeviceUtils {
    /**
     * Not synchronized, so concurrent first calls may each run detection.
     */
    private var cachedTier: PerformanceTier? = null

    /**
     * Detects the device performance tier based on RAM and SDK level.
     * The result is cached; falls back to MEDIUM if detection fails.
     */
    fun detectPerformanceTier(context: Context): PerformanceTier {
        cachedTier?.let { return it }

        try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)

            val totalRamBytes = memoryInfo.totalMem
            // Binary units: 4,294,967,296 bytes gives 4.0. Thresholds sit just under the nominal
            // 8, 4 and 2 GB sizes.
            val totalRamGigabytes = totalRamBytes / (1024.0 * 1024.0 * 1024.0)
            val sdkInt = Build.VERSION.SDK_INT

            // First match wins: a 12 GB device below Android S misses ULTRA and lands in HIGH.
            cachedTier = when {
                totalRamGigabytes >= 7.5 && sdkInt >= Build.VERSION_CODES.S -> {
                    // High-end device (Android S or later, 8GB+ RAM)
                    PerformanceTier.ULTRA
                }
                totalRamGigabytes >= 3.5 && sdkInt >= Build.VERSION_CODES.Q -> {
                    // Mainstream device (Android 10+, 4GB+ RAM)
                    PerformanceTier.HIGH
                }
                totalRamGigabytes >= 1.8 -> {
                    // Moderate device (2GB+ RAM)
                    PerformanceTier.MEDIUM
                }
                else -> {
                    PerformanceTier.LOW
                }
            }
        } catch (e: Exception) {
            // Failures are cached too, so detection is never retried.
            cachedTier = PerformanceTier.MEDIUM
        }

        return cachedTier!!
    }
}
