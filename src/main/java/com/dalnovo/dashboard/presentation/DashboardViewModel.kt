/*
 * Drives the dashboard screen by running the current-user, stats and contracts use cases one after
 * another in a single coroutine and folding their results into one StateFlow of UI state. Screen
 * events either reload that data or log out. Logout goes out as a one-shot effect through a
 * buffered channel rather than as state, so each effect reaches one collector once. Loading starts
 * when the view model is created.
 */
package com.dalnovo.dashboard.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalnovo.auth.domain.usecase.GetCurrentUserUseCase
import com.dalnovo.auth.domain.usecase.LogoutUseCase
import com.dalnovo.contracts.domain.usecase.GetContractsUseCase
import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.dashboard.domain.usecase.GetDashboardStatsUseCase
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val getCurrentUserUseCase: GetCurrentUserUseCase,
    private val getDashboardStatsUseCase: GetDashboardStatsUseCase,
    private val getContractsUseCase: GetContractsUseCase,
    private val logoutUseCase: LogoutUseCase
) : ViewModel() {

    private val _state = MutableStateFlow(DashboardUiState())
    val state: StateFlow<DashboardUiState> = _state.asStateFlow()

    private val _effect = Channel<DashboardEffect>(Channel.BUFFERED)
    val effect: Flow<DashboardEffect> = _effect.receiveAsFlow()

    init { loadData() }

    fun onEvent(event: DashboardEvent) {
        when (event) {
            // Load and refresh share one path.
            DashboardEvent.LoadData,
            DashboardEvent.Refresh -> loadData()
            DashboardEvent.Logout -> logout()
        }
    }

    fun loadData() {
        viewModelScope.launch {
            // Clearing errorMessage here hides the previous failure while the new load runs;
            // isLoading turns false only once the contracts result arrives.
            _state.update { it.copy(isLoading = true, errorMessage = null) }

            // Load current user first
            val user = getCurrentUserUseCase()
            _state.update { it.copy(currentUser = user) }

            // Load stats, then contracts
            val statsResult = getDashboardStatsUseCase()
            when (statsResult) {
                is NetworkResult.Success -> _state.update { it.copy(stats = statsResult.data) }
                is NetworkResult.Error -> { /* stats errors are ignored */ }
            }

            val contractsResult = getContractsUseCase()
            when (contractsResult) {
                is NetworkResult.Success -> _state.update {
                    // With 3 contracts, recentContracts holds all 3; with 12, only the first 5.
                    it.copy(isLoading = false, contracts = contractsResult.data, recentContracts = contractsResult.data.take(5))
                }
                is NetworkResult.Error -> _state.update {
                    // Stats and user set earlier in this run stay in state; only loading and the
                    // message change.
                    it.copy(isLoading = false, errorMessage = contractsResult.error.toUserMessage())
                }
            }
        }
    }

    private fun logout() {
        viewModelScope.launch {
            logoutUseCase()
            // Sent only after logoutUseCase returns; the buffer keeps it until the screen
            // collects.
            _effect.send(DashboardEffect.NavigateToLogin)
        }
    }
}
