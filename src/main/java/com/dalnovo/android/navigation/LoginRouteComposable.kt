/*
 * Wires the login screen's two exits: to the dashboard, replacing login, or to registration,
 * pushed on top so Back returns to login.
 */
package com.dalnovo.android.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalnovo.android.screens.LoginScreen

internal class LoginRouteComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        LoginScreen(
            onNavigateToDashboard = { navController.navigate(Screen.Dashboard) { popUpTo(Screen.Login) { inclusive = true } } },
            onNavigateToRegister = { navController.navigate(Screen.Register) }
        )
    }
}
