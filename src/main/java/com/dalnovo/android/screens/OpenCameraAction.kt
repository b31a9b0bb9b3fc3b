package com.dalnovo.android.screens

import android.content.Context
import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher

/**
 * Wraps openCamera as a no-argument callback so it can be passed wherever a () -> Unit click
 * handler is expected.
 */
private class OpenCameraAction(
    private val context: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) : () -> Unit {
    override fun invoke() = openCamera(context, cameraLauncher, cameraPermissionLauncher)
}
