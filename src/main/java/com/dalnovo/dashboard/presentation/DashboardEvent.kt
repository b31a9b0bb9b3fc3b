/*
 * Names the actions the dashboard screen reacts to: initial load, refresh and logout.
 */
package com.dalnovo.dashboard.presentation

sealed interface DashboardEvent {
    data object LoadData : DashboardEvent
    data object Refresh : DashboardEvent
    data object Logout : DashboardEvent
}
