/*
 * Wires the main screen's callbacks to NavHostController routes. Notification actions map to their
 * destinations, and the other callbacks open a contract's detail, the creation wizard or the login
 * screen.
 */
package com.dalnovo.android.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalnovo.android.screens.MainScreen
import com.dalnovo.notifications.domain.model.AppNotification

internal class NavGraphMainEntry(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // A notification is routed by its actionType string; a type matching no case below does
        // nothing.
        MainScreen(
            onNotificationAction = { notification: AppNotification ->
                when (notification.actionType) {
                    "IDENTITY_VERIFICATION" -> {
                        navController.navigate(Screen.IdentityVerification)
                    }
                    "CONTRACT" -> {
                        // Contract and offer actions need actionId; when it is null the let body
                        // is skipped and nothing navigates.
                        notification.actionId?.let { contractId ->
                            navController.navigate(Screen.ContractDetail(contractId))
                        }
                    }
                    "OFFER", "NEGOTIATION_REQUEST" -> {
                        notification.actionId?.let { offerId ->
                            navController.navigate(Screen.OfferDetail(offerId))
                        }
                    }
                }
            },
            onNavigateToContractDetail = { contractId ->
                navController.navigate(Screen.ContractDetail(contractId))
            },
            onNavigateToLogin = {
                navController.navigate(Screen.Login) {
                    // Popping Dashboard inclusive clears it and everything above it, so Back from
                    // Login cannot return to the signed-in screens.
                    popUpTo(Screen.Dashboard) { inclusive = true }
                }
            },
            onNavigateToCreateWizard = { navController.navigate(Screen.CreateContractWizard) }
        )
    }
}
