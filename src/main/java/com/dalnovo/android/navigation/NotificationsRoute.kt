/*
 * Shows the notifications screen and turns a tapped notification into navigation based on its
 * action type string. Going back pops the current entry.
 */
package com.dalnovo.android.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalnovo.android.screens.NotificationsScreen
import com.dalnovo.notifications.domain.model.AppNotification

internal class NotificationsRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val goBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onNotificationClick: (AppNotification) -> Unit = remember(navController) {
            { notification: AppNotification ->
                when (notification.actionType) {
                    "CONTRACT" -> notification.actionId?.let { navController.navigate(Screen.ContractDetail(contractId = it)) }
                    "OFFER", "NEGOTIATION_REQUEST" -> notification.actionId?.let { navController.navigate(Screen.OfferDetail(offerId = it)) }
                    "IDENTITY_VERIFICATION" -> navController.navigate(Screen.IdentityVerification)
                }
            }
        }
        NotificationsScreen(
            onBack = goBack,
            onAction = onNotificationClick,
        )
    }
}
