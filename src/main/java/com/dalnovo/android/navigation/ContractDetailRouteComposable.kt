/*
 * Shows a contract's details: the typed route on the back stack entry supplies contractId to
 * ContractDetailScreen, whose back action pops this destination.
 */
package com.dalnovo.android.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.dalnovo.android.screens.ContractDetailScreen

internal class ContractDetailRouteComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // toRoute rebuilds the route object from the entry's arguments, so this entry must come
        // from a Screen.ContractDetail navigation.
        val contractDetail: Screen.ContractDetail = backStackEntry.toRoute()
        val contractId = contractDetail.contractId
        ContractDetailScreen(
            contractId = contractId,
            onBack = {
                navController.popBackStack()
            }
        )
    }
}
