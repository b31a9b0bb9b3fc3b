package com.dalnovo.android.screens

import android.graphics.Bitmap

/**
 * Public, unlike the private photo holder here, so other files can use it.
 */
data class PreparedProfilePhoto(
    val bitmap: Bitmap,
    val dataUrl: String
)

/**
 * Extension form of prepareProfilePhoto, as the photo pickers call it.
 */
internal fun Bitmap.preparedProfilePhoto(): PreparedProfilePhoto = prepareProfilePhoto(this)
