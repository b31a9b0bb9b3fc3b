/*
 * Bundles a context and two activity-result launchers into a no-argument function object. Callers
 * can pass it anywhere a plain action is expected, and it forwards them to openCamera.
 */
package com.dalnovo.android.components

import android.content.Context
import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher

internal class OpenCameraAction(
    private val context: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) : () -> Unit {
    /**
     * Each call passes the same captured context and launchers.
     */
    override fun invoke() {
        openCamera(
            context = context,
            cameraLauncher = cameraLauncher,
            permissionLauncher = permissionLauncher
        )
    }
}
