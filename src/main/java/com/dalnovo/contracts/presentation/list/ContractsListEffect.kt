/*
 * The contracts list screen emits toast messages as its only effect.
 */
package com.dalnovo.contracts.presentation.list

sealed interface ContractsListEffect {
    data class ShowToast(val message: String) : ContractsListEffect
}
