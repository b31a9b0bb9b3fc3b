/*
 * The contract detail screen's only one-shot effect is a toast message.
 */
package com.dalnovo.contracts.presentation.detail

sealed interface ContractDetailEffect {
    data class ShowToast(val message: String) : ContractDetailEffect
}
