package com.dalnovo.android.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun handleGalleryResult(
    context: Context,
    uri: Uri,
    scope: CoroutineScope,
    profileBitmapState: MutableState<Bitmap?>,
    profilePhotoBase64State: MutableState<String?>,
    localErrorState: MutableState<String?>
) {
    // Opening and decoding block, so they run on Dispatchers.IO; the state writes below resume on
    // the caller's dispatcher.
    val bitmap = withContext(Dispatchers.IO) { loadProfileBitmap(context, uri) }
    if (bitmap != null) {
        setProfilePhoto(scope, profileBitmapState, profilePhotoBase64State, localErrorState, bitmap)
    } else {
        // On failure the current photo state is left unchanged; only the error is set.
        localErrorState.value = "Não foi possível carregar essa foto."
    }
}
