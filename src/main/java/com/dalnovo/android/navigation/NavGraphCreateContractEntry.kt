/*
 * Hosts the contract creation wizard as a navigation destination. Back pops it, and finishing
 * opens the new contract's detail.
 */
package com.dalnovo.android.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalnovo.android.screens.CreateContractWizardScreen

internal class NavGraphCreateContractEntry(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        CreateContractWizardScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToContractDetail = { contractId -> 
                navController.navigate(Screen.ContractDetail(contractId)) {
                    // Inclusive removal drops the wizard entry itself, so Back from the detail
                    // skips the finished wizard and returns to the screen that opened it.
                    popUpTo(Screen.CreateContractWizard) { inclusive = true }
                }
            }
        )
    }
}
