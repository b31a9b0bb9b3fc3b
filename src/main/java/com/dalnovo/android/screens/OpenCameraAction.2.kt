package com.dalnovo.android.screens

import android.content.Context
import android.graphics.Bitmap

import androidx.activity.compose.ManagedActivityResultLauncher

/**
 * Returns a click handler; permission and launch handling stay in openCamera, which receives both
 * launchers.
 */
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
