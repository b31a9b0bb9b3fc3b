/*
 * Routes away from the splash screen to the dashboard or to login, whichever the splash screen
 * picks, and removes splash from the back stack either way.
 */
package com.dalnovo.android.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalnovo.android.screens.SplashScreen

internal class SplashRouteComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        SplashScreen(
            onNavigateToDashboard = { navController.navigate(Screen.Dashboard) { popUpTo(Screen.Splash) { inclusive = true } } },
            onNavigateToLogin = { navController.navigate(Screen.Login) { popUpTo(Screen.Splash) { inclusive = true } } }
        )
    }
}
