/*
 * Shows a full-screen white splash with the app logo while deciding where to go next. After a
 * fixed wait it asks the view model to check authentication, and a separate collector turns each
 * emitted effect into a call to the dashboard or login callback.
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.dalnovo.android.components.AppLogo
import com.dalnovo.auth.presentation.splash.SplashEffect
import com.dalnovo.auth.presentation.splash.SplashViewModel
import kotlinx.coroutines.delay
import org.koin.androidx.compose.koinViewModel

@Composable
fun SplashScreen(
    onNavigateToDashboard: () -> Unit,
    onNavigateToLogin: () -> Unit,
    viewModel: SplashViewModel = koinViewModel()
) {
    // Keyed on Unit, so this runs once per entry into composition and not on recomposition. The
    // check starts only after the 1200 ms delay.
    LaunchedEffect(Unit) {
        delay(MIN_SPLASH_DURATION_MS)
        viewModel.checkAuthStatus()
    }
    // Keyed on the flow instance, so collection restarts only if the view model exposes a
    // different effect flow.
    LaunchedEffect(viewModel.effect) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is SplashEffect.NavigateToDashboard -> onNavigateToDashboard()
                SplashEffect.NavigateToLogin -> onNavigateToLogin()
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        AppLogo(showSubtitle = true, size = 90f)
    }
}

/**
 * Wait, in milliseconds, before the auth check is requested.
 */
private const val MIN_SPLASH_DURATION_MS = 1200L
