/*
 * Turns each DashboardEffect from a flow into a UI action: calling the login navigation callback
 * or showing a short toast with the held Context.
 */
package com.dalnovo.android.screens

import android.content.Context
import android.widget.Toast
import com.dalnovo.dashboard.presentation.DashboardEffect
import kotlinx.coroutines.flow.FlowCollector

internal class DashboardEffectCollector(
    private val onNavigateToLogin: () -> Unit,
    private val context: Context,
) : FlowCollector<DashboardEffect> {
    /**
     * Runs on the collecting coroutine, so effects are handled one at a time, in emission order.
     */
    override suspend fun emit(value: DashboardEffect) {
        when (value) {
            DashboardEffect.NavigateToLogin -> onNavigateToLogin()
            is DashboardEffect.ShowToast -> Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
        }
    }
}
