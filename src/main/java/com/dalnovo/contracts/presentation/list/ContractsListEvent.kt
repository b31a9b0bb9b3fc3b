/*
 * The two list-screen actions; both lead to the same reload.
 */
package com.dalnovo.contracts.presentation.list

sealed interface ContractsListEvent {
    data object LoadContracts : ContractsListEvent
    data object Refresh : ContractsListEvent
}
