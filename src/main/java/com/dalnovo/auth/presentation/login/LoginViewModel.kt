/*
 * Turns login screen events into form state and one-shot effects. Field edits update the StateFlow
 * and clear any error. Submit validates locally, then calls the login use case in viewModelScope,
 * and either emits a navigation effect or stores an error message. When the view model is created,
 * it prefills the e-mail from TokenStorage.
 */
package com.dalnovo.auth.presentation.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalnovo.auth.domain.usecase.LoginUseCase
import com.dalnovo.core.network.TokenStorage
import com.dalnovo.core.utils.NetworkResult
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginViewModel(
    private val loginUseCase: LoginUseCase,
    private val tokenStorage: TokenStorage
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    /**
     * The channel is buffered, so a navigation effect sent while no one collects waits in the
     * buffer instead of suspending the sender; receiveAsFlow hands each effect to one collector
     * only.
     */
    private val _effect = Channel<LoginEffect>(Channel.BUFFERED)
    val effect: Flow<LoginEffect> = _effect.receiveAsFlow()

    init {
        viewModelScope.launch {
            val savedEmail = tokenStorage.getSavedEmail().orEmpty()
            // Whatever the user typed before the preferences answered wins over the saved e-mail.
            _state.update { if (it.email.isEmpty()) it.copy(email = savedEmail) else it }
        }
    }

    fun onEvent(event: LoginEvent) {
        when (event) {
            is LoginEvent.EmailChanged -> _state.update { it.copy(email = event.value, error = null) }
            is LoginEvent.PasswordChanged -> _state.update { it.copy(password = event.value, error = null) }
            LoginEvent.Submit -> submit()
        }
    }

    private fun submit() {
        // The credentials sent come from this snapshot, so edits made after Submit don't reach the
        // request.
        val s = _state.value
        // A second submit while a request is running is ignored.
        if (s.isLoading) return
        if (s.email.isBlank() || s.password.isBlank()) {
            _state.update { it.copy(error = "Informe e-mail e senha.") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            when (val result = loginUseCase(s.email, s.password)) {
                is NetworkResult.Success -> {
                    // Only the password is cleared on success; the e-mail stays in state.
                    _state.update { it.copy(isLoading = false, password = "") }
                    _effect.send(LoginEffect.NavigateToDashboard(result.data))
                }
                is NetworkResult.Error -> _state.update {
                    it.copy(isLoading = false, error = result.error.toUserMessage())
                }
            }
        }
    }
}
