/*
 * Bundles a bitmap with a string named base64; visible only inside the module.
 */
package com.dalnovo.android.screens

import android.graphics.Bitmap

internal data class OfferPhoto(
    val bitmap: Bitmap,
    val base64: String
)
