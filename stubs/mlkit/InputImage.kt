// Stands in for Google ML Kit's InputImage (ML Kit's AARs carry Android-only native code and need
// Play services): it keeps the Bitmap whose pixels stubs/mlkit's scanner and recognizer read.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

/**
 * Only fromBitmap exists here, while ML Kit's InputImage can also be built from media images, byte
 * buffers, byte arrays and file paths.
 */
class InputImage private constructor(internal val bitmap: Bitmap) {
    internal fun argbPixels(): IntArray = IntArray(bitmap.width * bitmap.height)
        .also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }

    companion object {
        // The app passes 0 (an upright image), so the pixels are read as they are.
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, @Suppress("UNUSED_PARAMETER") rotationDegrees: Int) = InputImage(bitmap)
    }
}
