package com.dalnovo.android.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalnovo.android.screens.RegisterScreen

internal class NavGraphRegisterEntry(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        RegisterScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToDashboard = {
                navController.navigate(Screen.Dashboard) {
                    // Removing Login, inclusive, takes Register above it too, so Back from
                    // Dashboard leaves the app instead of reopening the login or the finished form.
                    popUpTo(Screen.Login) { inclusive = true }
                }
            }
        )
    }
}
