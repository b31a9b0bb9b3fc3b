/*
 * Defines every navigation destination as a serializable object or data class, so destinations
 * with arguments carry typed values such as offer or contract IDs.
 */
package com.dalnovo.android.navigation

import kotlinx.serialization.Serializable

/**
 * Being sealed, a when over Screen can be checked for exhaustiveness.
 */
sealed interface Screen {
    @Serializable data object Splash : Screen
    @Serializable data object Login : Screen
    @Serializable data object Register : Screen
    @Serializable data object Dashboard : Screen
    @Serializable data object CreateSaleOffer : Screen
    /**
     * initialCode defaults to null, so the screen can be opened without a prefilled code.
     */
    @Serializable data class FindOffer(val initialCode: String? = null) : Screen
    @Serializable data class OfferDetail(val offerId: String) : Screen
    @Serializable data object ContractsList : Screen
    @Serializable data class ContractDetail(val contractId: String) : Screen
    @Serializable data object Notifications : Screen
    @Serializable data object CreateContractWizard : Screen
    @Serializable data object IdentityVerification : Screen
}
