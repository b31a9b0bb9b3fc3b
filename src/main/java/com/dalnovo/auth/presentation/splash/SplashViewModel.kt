/*
 * Decides where the splash screen goes: it asks the use case for the current user and sends one
 * navigation effect, to the dashboard with that user or to login when there is none. Effects
 * travel through a buffered channel exposed as a flow, separate from state.
 */
package com.dalnovo.auth.presentation.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalnovo.auth.domain.usecase.GetCurrentUserUseCase
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class SplashViewModel(
    private val getCurrentUserUseCase: GetCurrentUserUseCase
) : ViewModel() {

    private val _state = MutableStateFlow(SplashUiState())
    val state: StateFlow<SplashUiState> = _state.asStateFlow()

    /**
     * Buffered, so send suspends only once the buffer is full; receiveAsFlow delivers each effect
     * to just one collector.
     */
    private val _effect = Channel<SplashEffect>(Channel.BUFFERED)
    val effect: Flow<SplashEffect> = _effect.receiveAsFlow()

    /**
     * Each call launches its own check, so calling it twice sends two navigation effects.
     */
    fun checkAuthStatus() {
        viewModelScope.launch {
            val user = getCurrentUserUseCase()
            if (user != null) {
                _effect.send(SplashEffect.NavigateToDashboard(user))
            } else {
                _effect.send(SplashEffect.NavigateToLogin)
            }
        }
    }
}
