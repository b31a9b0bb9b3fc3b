/*
 * Takes an image picked from the gallery, decodes it on the IO dispatcher and hands the bitmap to
 * setProfilePhoto with the caller's scope. When no bitmap results, it writes a Portuguese error
 * message instead. The private overload feeds three separate states through setter lambdas. The
 * internal one works through RegisterViewModel and a step error state.
 */
package com.dalnovo.android.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.dalnovo.auth.presentation.register.RegisterViewModel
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
    val bitmap = withContext(Dispatchers.IO) { loadProfileBitmap(context, uri) }
    if (bitmap != null) {
        // Lambdas adapt each MutableState into the setter shape this setProfilePhoto overload
        // takes.
        setProfilePhoto(scope, { profileBitmapState.value = it }, { profilePhotoBase64State.value = it }, { localErrorState.value = it }, bitmap)
    } else {
        localErrorState.value = "Não foi possível carregar essa foto."
    }
}

internal suspend fun handleGalleryResult(
    context: Context,
    uri: Uri,
    scope: CoroutineScope,
    viewModel: RegisterViewModel,
    profileBitmap: MutableState<Bitmap?>,
    stepError: MutableState<String?>,
) {
    // Decode the picked image off the main thread
    val bitmap = withContext(Dispatchers.IO) {
        // The result is null when the resolver gives no stream or the data cannot be decoded as an
        // image. use closes the stream even if decoding throws.
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    }
    if (bitmap != null) {
        setProfilePhoto(
            scope = scope,
            viewModel = viewModel,
            profileBitmap = profileBitmap,
            stepError = stepError,
            bitmap = bitmap,
        )
    } else {
        // Both null cases end up here with the same message.
        stepError.value = "Não foi possível carregar essa foto."
    }
}
