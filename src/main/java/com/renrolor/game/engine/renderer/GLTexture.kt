/*
 * Creates a 2D OpenGL texture from an asset image or a given Bitmap, with linear filtering and
 * caller-chosen wrap modes. When decoding or upload fails, it makes a 2x2 white texture instead.
 * Both load paths generate a new name, bind it, set parameters, upload with GLUtils.texImage2D and
 * store the name in textureId. Every failure goes through createFallbackTexture. After loading,
 * bind and unbind attach the texture to a texture unit, and release deletes it.
 */
package com.renrolor.game.engine.renderer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES31
import android.opengl.GLUtils
import java.nio.ByteBuffer
import timber.log.Timber

class GLTexture(private val context: Context) {

    /**
     * Holds the texture name, 0 before any load and after release.
     */
    var textureId: Int = 0
        private set

    /**
     * Returns true after a real upload and false when the fallback was made instead, so textureId
     * is set either way. Both wrap modes default to clamp-to-edge.
     */
    fun loadFromAssets(filePath: String, wrapS: Int = GLES31.GL_CLAMP_TO_EDGE, wrapT: Int = GLES31.GL_CLAMP_TO_EDGE): Boolean {
        try {
            val inputStream = context.assets.open(filePath)
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()

            // decodeStream returns null instead of throwing for data it cannot decode, so that
            // case needs its own fallback branch.
            if (bitmap == null) {
                Timber.e("Failed to decode bitmap from asset: $filePath. Creating fallback texture.")
                createFallbackTexture()
                return false
            }

            val textures = IntArray(1)
            GLES31.glGenTextures(1, textures, 0)
            textureId = textures[0]

            GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, textureId)

            // Set parameters
            GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MIN_FILTER, GLES31.GL_LINEAR)
            GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MAG_FILTER, GLES31.GL_LINEAR)
            GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_WRAP_S, wrapS)
            GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_WRAP_T, wrapT)

            // Load bitmap into OpenGL texture
            GLUtils.texImage2D(GLES31.GL_TEXTURE_2D, 0, bitmap, 0)

            // Once texImage2D has run, GL holds the pixels, so the bitmap this method decoded is
            // freed at once.
            bitmap.recycle()
            Timber.d("GLTexture loaded successfully from assets: $filePath, ID = $textureId")
            return true
        } catch (e: Exception) {
            Timber.e(e, "Error reading texture asset: $filePath. Creating fallback texture.")
            createFallbackTexture()
            return false
        }
    }

    /**
     * Unlike loadFromAssets, this method does not recycle the bitmap; it stays owned by the
     * caller.
     */
    fun loadFromBitmap(bitmap: Bitmap, wrapS: Int = GLES31.GL_CLAMP_TO_EDGE, wrapT: Int = GLES31.GL_CLAMP_TO_EDGE): Boolean {
        try {
            val textures = IntArray(1)
            GLES31.glGenTextures(1, textures, 0)
            textureId = textures[0]

            GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, textureId)

            GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MIN_FILTER, GLES31.GL_LINEAR)
            GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MAG_FILTER, GLES31.GL_LINEAR)
            GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_WRAP_S, wrapS)
            GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_WRAP_T, wrapT)

            GLUtils.texImage2D(GLES31.GL_TEXTURE_2D, 0, bitmap, 0)

            Timber.d("GLTexture loaded successfully from bitmap: ID = $textureId")
            return true
        } catch (e: Exception) {
            Timber.e(e, "Error loading texture from bitmap. Creating fallback.")
            createFallbackTexture()
            return false
        }
    }

    /**
     * Binds a new name and fills it with 16 bytes, which is 2x2 pixels times 4 RGBA channels. It
     * uses nearest filtering and leaves the wrap modes at the GL defaults.
     */
    private fun createFallbackTexture() {
        val textures = IntArray(1)
        GLES31.glGenTextures(1, textures, 0)
        textureId = textures[0]

        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, textureId)

        GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MIN_FILTER, GLES31.GL_NEAREST)
        GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MAG_FILTER, GLES31.GL_NEAREST)

        // Each byte is -1, which reads as 255 unsigned, so every channel is full and the texture
        // is opaque white.
        val pixels = ByteBuffer.allocateDirect(16)
        for (i in 0 until 16) {
            pixels.put((-1).toByte())
        }
        // Rewinding to position 0 after the puts makes GL read from the start of the buffer.
        pixels.position(0)

        // Upload 2x2 solid white texture
        GLES31.glTexImage2D(GLES31.GL_TEXTURE_2D, 0, GLES31.GL_RGBA, 2, 2, 0, GLES31.GL_RGBA, GLES31.GL_UNSIGNED_BYTE, pixels)
    }

    /**
     * textureUnit is an offset from GL_TEXTURE0, so 1 selects GL_TEXTURE1. When textureId is 0,
     * neither the active unit nor its binding changes.
     */
    fun bind(textureUnit: Int = 0) {
        if (textureId != 0) {
            GLES31.glActiveTexture(GLES31.GL_TEXTURE0 + textureUnit)
            GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, textureId)
        }
    }

    /**
     * Clears the 2D binding on whichever unit is active, which after bind(n) is unit n.
     */
    fun unbind() {
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, 0)
    }

    /**
     * Resetting textureId to 0 makes repeat calls no-ops and keeps bind from using a deleted name.
     */
    fun release() {
        if (textureId != 0) {
            val textures = intArrayOf(textureId)
            GLES31.glDeleteTextures(1, textures, 0)
            textureId = 0
        }
    }
}
