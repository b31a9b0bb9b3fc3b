/*
 * Drives the contracts list screen by folding each load into a single StateFlow of UI state. A
 * load marks the state as loading, fetches the current user, then fetches contracts. On success
 * the contract list is replaced; on error the previous list stays, an error message is set, and a
 * one-off toast is queued on a channel. Loading runs once at construction and again on every
 * LoadContracts or Refresh event.
 */
package com.dalnovo.contracts.presentation.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalnovo.auth.domain.usecase.GetCurrentUserUseCase
import com.dalnovo.contracts.domain.usecase.GetContractsUseCase
import com.dalnovo.core.utils.NetworkResult

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ContractsListViewModel(
    private val getContractsUseCase: GetContractsUseCase,
    private val getCurrentUserUseCase: GetCurrentUserUseCase
) : ViewModel() {

    private val _state = MutableStateFlow(ContractsListUiState())
    val state: StateFlow<ContractsListUiState> = _state.asStateFlow()

    /**
     * Buffered so that send usually doesn't suspend while nothing is collecting; receiveAsFlow
     * hands each effect to just one collector.
     */
    private val _effect = Channel<ContractsListEffect>(Channel.BUFFERED)
    val effect: Flow<ContractsListEffect> = _effect.receiveAsFlow()

    init {
        loadContracts()
    }

    fun onEvent(event: ContractsListEvent) {
        when (event) {
            ContractsListEvent.LoadContracts, ContractsListEvent.Refresh -> loadContracts()
        }
    }

    fun loadContracts() {
        viewModelScope.launch {
            // Clears the old error so a retry doesn't keep showing stale text while loading.
            _state.update { it.copy(isLoading = true, errorMessage = null) }
            _state.update { it.copy(currentUser = getCurrentUserUseCase()) }

            // Contracts are requested only after the user call returns. Each call launches its own
            // coroutine, so overlapping refreshes can finish in any order.
            when (val result = getContractsUseCase()) {
                is NetworkResult.Success -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            contracts = result.data
                        )
                    }
                }

                is NetworkResult.Error -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = result.error.toUserMessage()
                        )
                    }
                    _effect.send(ContractsListEffect.ShowToast(result.error.toUserMessage()))
                }
            }
        }
    }
}
