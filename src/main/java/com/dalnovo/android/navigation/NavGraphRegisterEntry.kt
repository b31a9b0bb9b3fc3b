package com.dalnovo.android.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalnovo.android.screens.RegisterScreen

internal class NavGraphRegisterEntry(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        RegisterScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToDashboard = {
                navController.navigate(Screen.Dashboard) {
                    // Removing Register, inclusive, means Back from Dashboard leaves the app
                    // instead of reopening the finished registration form.
                    popUpTo(Screen.Register) { inclusive = true }
                }
            }
        )
    }
}
