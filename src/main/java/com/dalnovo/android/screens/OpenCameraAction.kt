/*
 * Builds a no-argument callback that calls openCamera with a fixed context, camera launcher and
 * permission launcher. The private class does this by implementing the function type. The internal
 * function returns an equivalent lambda.
 */
package com.dalnovo.android.screens

import android.content.Context
import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher

private class OpenCameraAction(
    private val context: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) : () -> Unit {
    override fun invoke() = openCamera(context, cameraLauncher, cameraPermissionLauncher)
}

internal fun openCameraAction(
    context: Context,
    cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
): () -> Unit = {
    openCamera(
        context = context,
        cameraLauncher = cameraLauncher,
        cameraPermissionLauncher = cameraPermissionLauncher,
    )
}
