/*
 * Shows an offer whose id comes from the Screen.OfferDetail route, with exits back or to a
 * contract's details.
 */
package com.dalnovo.android.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.dalnovo.android.screens.OfferNotificationScreen

internal class OfferNotificationRouteComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // toRoute decodes the entry's arguments, so this must be the OfferDetail destination.
        val offerDetail: Screen.OfferDetail = backStackEntry.toRoute()
        val offerId = offerDetail.offerId
        OfferNotificationScreen(
            offerId = offerId,
            onBack = { navController.popBackStack() },
            onNavigateToContractDetail = { contractId ->
                navController.navigate(Screen.ContractDetail(contractId))
            }
        )
    }
}
