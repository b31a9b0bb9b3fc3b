/*
 * Holds the identity-verification screen state and turns UI events into repository calls. Load and
 * submit each launch a coroutine in viewModelScope that marks progress in the state flow, awaits
 * the repository, then stores either the returned verification or a user message. Submit also
 * emits a one-shot effect through a channel. A first load starts on construction.
 */
package com.dalnovo.identity.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.identity.domain.model.IdentityDocumentUpload
import com.dalnovo.identity.domain.repository.IdentityVerificationRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class IdentityVerificationViewModel(private val repository: IdentityVerificationRepository) :
    ViewModel() {
    private val _state = MutableStateFlow(IdentityVerificationUiState())
    val state: StateFlow<IdentityVerificationUiState> = _state.asStateFlow()

    /**
     * The buffered channel exposed with receiveAsFlow hands each effect to a single collector once
     * and holds it while none is collecting, unlike state, which replays its latest value.
     */
    private val _effect = Channel<IdentityVerificationEffect>(Channel.BUFFERED)
    val effect: Flow<IdentityVerificationEffect> = _effect.receiveAsFlow()

    init { load() }

    fun onEvent(event: IdentityVerificationEvent) {
        when (event) {
            IdentityVerificationEvent.Load -> load()
            is IdentityVerificationEvent.Submit -> submit(event.documents, event.identityDocumentType)
        }
    }

    private fun load(): Job = viewModelScope.launch {
        // Clears any earlier error before the request so a stale message is not shown while
        // loading; both result branches reset isLoading.
        _state.update { it.copy(isLoading = true, errorMessage = null) }
        when (val result = repository.current()) {
            is NetworkResult.Success -> _state.update { it.copy(isLoading = false, verification = result.data) }
            is NetworkResult.Error -> _state.update { it.copy(isLoading = false, errorMessage = result.error.toUserMessage()) }
        }
    }

    private fun submit(documents: List<IdentityDocumentUpload>, identityDocumentType: String?): Job = viewModelScope.launch {
        _state.update { it.copy(isSubmitting = true, errorMessage = null) }
        when (val result = repository.submit(documents, identityDocumentType)) {
            is NetworkResult.Success -> {
                // Updates state before sending Submitted, so a collector reacting to it already
                // sees the returned verification.
                _state.update { it.copy(isSubmitting = false, verification = result.data) }
                _effect.send(IdentityVerificationEffect.Submitted)
            }
            is NetworkResult.Error -> {
                // The same message goes into state for display and into a ShowMessage effect, so
                // it stays in state after the effect has been consumed.
                val message = result.error.toUserMessage()
                _state.update { it.copy(isSubmitting = false, errorMessage = message) }
                _effect.send(IdentityVerificationEffect.ShowMessage(message))
            }
        }
    }
}
