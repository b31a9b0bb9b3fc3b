/*
 * Immutable snapshot of the list screen; the defaults describe an idle, empty screen with no user
 * or error.
 */
package com.dalnovo.contracts.presentation.list

import com.dalnovo.auth.domain.model.User
import com.dalnovo.contracts.domain.model.Contract

data class ContractsListUiState(
    val contracts: List<Contract> = emptyList(),
    val currentUser: User? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
