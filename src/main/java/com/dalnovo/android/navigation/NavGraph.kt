/*
 * Declares the app's navigation graph, a NavHost driven by the caller's controller, starting at
 * Screen.Splash, with one destination per Screen route type. Each destination builds a route or
 * entry object from that same navController and hands it the current back stack entry, so every
 * screen navigates through one shared controller. Only FindOffer also opens from a deep link.
 */
package com.dalnovo.android.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink

@Composable
fun AppNavGraph(navController: NavHostController) {
    NavHost(
        navController = navController,
        startDestination = Screen.Splash
    ) {
        // The route object is called like a function with the AnimatedContentScope receiver and
        // the NavBackStackEntry.
        composable<Screen.Splash> { SplashRouteComposable(navController)(this, it) }
        composable<Screen.Login> { LoginRouteComposable(navController)(this, it) }
        // with makes the entry object the receiver, so its Content can take the back stack entry.
        composable<Screen.Register> { with(NavGraphRegisterEntry(navController)) { Content(it) } }
        composable<Screen.Dashboard> { with(NavGraphMainEntry(navController)) { Content(it) } }
        composable<Screen.CreateContractWizard> { with(NavGraphCreateContractEntry(navController)) { Content(it) } }
        composable<Screen.ContractsList> { with(NavGraphContractsListEntry(navController)) { Content(it) } }
        // The offers' share links (comprasegura://offer/<code>) open here, with the code as initialCode.
        composable<Screen.FindOffer>(deepLinks = listOf(navDeepLink { uriPattern = "comprasegura://offer/{initialCode}" })) { FindOfferRoute(navController)(this, it) }
        composable<Screen.Notifications> { NotificationsRoute(navController)(this, it) }
        composable<Screen.CreateSaleOffer> { CreateSaleOfferRoute(navController)(this, it) }
        composable<Screen.OfferDetail> { OfferNotificationRouteComposable(navController)(this, it) }
        composable<Screen.IdentityVerification> { IdentityVerificationRouteComposable(navController)(this, it) }
        composable<Screen.ContractDetail> { ContractDetailRouteComposable(navController)(this, it) }
    }
}
