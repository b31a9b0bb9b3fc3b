/*
 * Splash screen UI state; isChecking defaults to true.
 */
package com.dalnovo.auth.presentation.splash

data class SplashUiState(
    val isChecking: Boolean = true
)
