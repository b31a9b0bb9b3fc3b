/*
 * Dashboard one-shot effects: go back to login, or show a toast.
 */
package com.dalnovo.dashboard.presentation

sealed interface DashboardEffect {
    data object NavigateToLogin : DashboardEffect
    data class ShowToast(val message: String) : DashboardEffect
}
