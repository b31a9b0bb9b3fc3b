/*
 * Decodes the image behind a URI, returning null when no stream opens or decoding fails. The call
 * blocks, so callers run it on IO.
 */
package com.dalnovo.android.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

internal suspend fun loadProfileBitmap(context: Context, uri: Uri): Bitmap? =
    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
