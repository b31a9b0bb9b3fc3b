package com.dalnovo.android.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

@Composable
fun AppNavGraph(navController: NavHostController) {
    // Splash is the start destination, so it must also have an entry below or building the graph
    // fails.
    NavHost(
        navController = navController,
        startDestination = Screen.Splash
    ) {
        // Routes are matched by the Screen type, so navigating to a type with no entry here fails
        // at runtime.
        composable<Screen.Splash> { SplashRoute(navController) }
        composable<Screen.Login> { LoginRoute(navController) }
        composable<Screen.Register> { RegisterRoute(navController) }
        composable<Screen.Dashboard> { DashboardRoute(navController) }
        composable<Screen.CreateContractWizard> { CreateContractWizardRoute(navController) }
        composable<Screen.ContractsList> { ContractsListRoute(navController) }
        composable<Screen.FindOffer> { FindOfferRoute(navController) }
        composable<Screen.Notifications> { NotificationsRoute(navController) }
        composable<Screen.CreateSaleOffer> { CreateSaleOfferRoute(navController) }
        composable<Screen.OfferDetail> { OfferDetailRoute(navController) }
        composable<Screen.IdentityVerification> { IdentityVerificationRoute(navController) }
        composable<Screen.ContractDetail> { ContractDetailRoute(navController) }
    }
}
