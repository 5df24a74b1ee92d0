package com.renrolor.game.data.local.assets

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads files from the app assets directory as UTF-8 text.
 * Reading is done on Dispatchers.IO.
 */
@Singleton
class AssetLoader @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * Read errors never escape as exceptions. A missing file or an IO failure comes back as
     * Result.failure.
     */
    suspend fun loadAssetAsString(fileName: String): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                // The whole stream is read, however many reads it takes, and closed on any error.
                val buffer = context.assets.open(fileName).use { it.readBytes() }

                // Bytes are decoded as UTF-8, and invalid sequences become replacement characters
                // instead of errors.
                Result.success(String(buffer, Charsets.UTF_8))
            } catch (e: Exception) {
                // Any read error is returned as a failed Result
                Result.failure(e)
            }
        }
    }
}
