/*
 * Reads the typed FindOffer route from the back-stack entry and connects the search screen to it.
 * Going back pops this entry. A negotiation request pops it and then opens the contracts list, so
 * the list replaces the search screen rather than stacking on top of it.
 */
package com.dalnovo.android.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

import com.dalnovo.android.screens.FindOfferScreen

/**
 * `FindOffer` route: opens the offer search screen with the code carried
 * by the route arguments.
 */
internal class FindOfferRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // toRoute turns the entry's arguments back into Screen.FindOffer, so initialCode is
        // whatever the caller put there when it navigated.
        val route = entry.toRoute<Screen.FindOffer>()
        val initialCode = route.initialCode
        val goBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val viewContracts = remember(navController) {
            {
                // Popping first means Back from the contracts list returns to the screen before
                // the search, not to the search itself.
                navController.popBackStack()
                navController.navigate(Screen.ContractsList)
            }
        }
        FindOfferScreen(
            initialCode = initialCode,
            onNavigateBack = goBack,
            onNegotiationRequested = viewContracts,
        )
    }
}
