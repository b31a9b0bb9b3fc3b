/*
 * More menu effects: show a toast, or return to the login screen.
 */
package com.dalnovo.more.presentation

sealed interface MoreMenuEffect {
    data class ShowToast(val message: String) : MoreMenuEffect
    data object NavigateToLogin : MoreMenuEffect
}
