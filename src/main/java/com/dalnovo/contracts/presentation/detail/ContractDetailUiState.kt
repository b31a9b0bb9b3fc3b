/*
 * Immutable screen state whose defaults mean no id, no contract, nothing loading and no error;
 * since every field is val, changes need copy().
 */
package com.dalnovo.contracts.presentation.detail

import com.dalnovo.contracts.domain.model.Contract

data class ContractDetailUiState(
    val contractId: String = "",
    val contract: Contract? = null,
    val isLoading: Boolean = false,
    val isActionLoading: Boolean = false,
    val errorMessage: String? = null
)
