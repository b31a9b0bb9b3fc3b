package com.dalnovo.android.screens

import android.content.Context
import android.widget.Toast
import com.dalnovo.more.presentation.MoreMenuEffect
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [MoreMenuEffect]s and performs the Android-only UI work: showing a toast or
 * invoking the logout callback.
 */
internal class MoreMenuEffectCollector(
    private val onLogout: () -> Unit,
    private val context: Context
) : FlowCollector<MoreMenuEffect> {
    /**
     * Toast.makeText needs a thread with a Looper, so this collector is expected to run on the
     * main thread.
     */
    override suspend fun emit(value: MoreMenuEffect) {
        when (value) {
            is MoreMenuEffect.ShowToast ->
                Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            // Logout and the navigation to login both happen inside the callback; this collector
            // does no navigation itself.
            MoreMenuEffect.NavigateToLogin -> onLogout()
        }
    }
}
