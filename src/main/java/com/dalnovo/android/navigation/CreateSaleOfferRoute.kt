/*
 * Hosts the sale-offer creation screen in the navigation graph. Going back pops the current
 * back-stack entry, and the created offer handed to the callback is ignored.
 */
package com.dalnovo.android.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalnovo.android.screens.CreateSaleOfferScreen
import com.dalnovo.offers.domain.model.SaleOffer

internal class CreateSaleOfferRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The lambda is remembered per controller, so recomposition keeps passing the same
        // instance to the screen.
        val goBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onSaved = remember { { _: SaleOffer -> } }
        CreateSaleOfferScreen(
            onNavigateBack = goBack,
            onOfferCreated = onSaved,
        )
    }
}
