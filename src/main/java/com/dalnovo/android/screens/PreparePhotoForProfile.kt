/*
 * Passes the bitmap straight to prepareProfilePhoto and returns its result unchanged.
 */
package com.dalnovo.android.screens

import android.graphics.Bitmap

internal fun preparePhotoForProfile(bitmap: Bitmap): PreparedProfilePhoto = prepareProfilePhoto(bitmap)
