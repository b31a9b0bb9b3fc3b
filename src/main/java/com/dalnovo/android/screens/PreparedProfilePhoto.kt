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
 * Function form of the prepareProfilePhoto extension, taking the bitmap as an argument.
 */
internal fun preparedProfilePhoto(bitmap: Bitmap): PreparedProfilePhoto = bitmap.prepareProfilePhoto()
