/*
 * Holds the dashboard screen's immutable state, and its defaults form the starting state with no
 * user, no stats, empty lists and no error.
 */
package com.dalnovo.dashboard.presentation

import com.dalnovo.auth.domain.model.User
import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.dashboard.domain.model.DashboardStats

data class DashboardUiState(
    val currentUser: User? = null,
    val stats: DashboardStats? = null,
    val contracts: List<Contract> = emptyList(),
    val recentContracts: List<Contract> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
