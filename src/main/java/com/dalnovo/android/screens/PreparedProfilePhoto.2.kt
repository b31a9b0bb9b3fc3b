package com.dalnovo.android.screens

import android.graphics.Bitmap

/**
 * Function form of the prepareProfilePhoto extension, taking the bitmap as an argument.
 */
internal fun preparedProfilePhoto(bitmap: Bitmap): PreparedProfilePhoto = bitmap.prepareProfilePhoto()
