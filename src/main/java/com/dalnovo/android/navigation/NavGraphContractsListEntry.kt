/*
 * Renders the contracts list as a navigation destination. Its three callbacks become back-stack
 * moves on the shared NavHostController: pop, open a contract's detail, or open the creation
 * wizard.
 */
package com.dalnovo.android.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalnovo.android.screens.ContractsListScreen

internal class NavGraphContractsListEntry(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Each navigate pushes a new entry, so Back from detail or wizard returns here.
        ContractsListScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToContractDetail = { contractId ->
                navController.navigate(Screen.ContractDetail(contractId))
            },
            onNavigateToCreateWizard = {
                navController.navigate(Screen.CreateContractWizard)
            }
        )
    }
}
