/*
 * One-shot navigation events the splash screen emits after checking for a signed-in user.
 */
package com.dalnovo.auth.presentation.splash

import com.dalnovo.auth.domain.model.User

sealed interface SplashEffect {
    data class NavigateToDashboard(val user: User) : SplashEffect
    data object NavigateToLogin : SplashEffect
}
