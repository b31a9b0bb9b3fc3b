/*
 * Shows the identity verification screen with no route arguments and leaves it by popping the back
 * stack when the screen signals navigate-back.
 */
package com.dalnovo.android.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalnovo.android.screens.IdentityVerificationScreen

internal class IdentityVerificationRouteComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        IdentityVerificationScreen(
            onNavigateBack = {
                navController.popBackStack()
            }
        )
    }
}
