/*
 * Closed set of exactly two cases, carrying either a created Contract or a toast message string.
 */
package com.dalnovo.contracts.presentation.wizard

import com.dalnovo.contracts.domain.model.Contract

sealed interface CreateContractWizardEffect {
    data class ContractCreated(val contract: Contract) : CreateContractWizardEffect
    data class ShowToast(val message: String) : CreateContractWizardEffect
}
