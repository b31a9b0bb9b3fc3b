/*
 * Backs the account menu screen by keeping one immutable UI state in a StateFlow and sending
 * one-off toasts and navigation through a buffered channel. Screen events enter at onEvent, which
 * sends each to a coroutine in viewModelScope. Each update action sets its own busy flag and
 * clears errorMessage, then awaits its use case. On success it stores the returned user as
 * currentUser; on error it stores the mapped message and also toasts it. The user is loaded once
 * at construction and again on LoadUser.
 */
package com.dalnovo.more.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalnovo.auth.domain.model.PasswordPolicy
import com.dalnovo.auth.domain.model.PixKeyType
import com.dalnovo.auth.domain.usecase.ChangePasswordUseCase
import com.dalnovo.auth.domain.usecase.GetCurrentUserUseCase
import com.dalnovo.auth.domain.usecase.LogoutUseCase
import com.dalnovo.auth.domain.usecase.UpdatePixKeyUseCase
import com.dalnovo.auth.domain.usecase.UpdateProfileUseCase
import com.dalnovo.core.utils.NetworkResult

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MoreMenuViewModel(
    private val getCurrentUserUseCase: GetCurrentUserUseCase,
    private val updatePixKeyUseCase: UpdatePixKeyUseCase,
    private val updateProfileUseCase: UpdateProfileUseCase,
    private val changePasswordUseCase: ChangePasswordUseCase,
    private val logoutUseCase: LogoutUseCase
) : ViewModel() {

  /**
   * The update calls apply their copy lambdas atomically, so overlapping profile, password and Pix
   * requests each change only their own flags without losing the others' changes.
   */
  private val _state = MutableStateFlow(MoreMenuUiState())
  val state: StateFlow<MoreMenuUiState> = _state.asStateFlow()

  /**
   * BUFFERED lets send queue effects without suspending while nothing collects, and receiveAsFlow
   * hands each effect to a single collector, so a toast is consumed once.
   */
  private val _effect = Channel<MoreMenuEffect>(Channel.BUFFERED)
  val effect: Flow<MoreMenuEffect> = _effect.receiveAsFlow()

  /**
   * Loading starts at construction, so the screen receives the user without first sending
   * LoadUser.
   */
  init {
    loadUser()
  }

  fun onEvent(event: MoreMenuEvent) {
    when (event) {
      MoreMenuEvent.LoadUser -> loadUser()
      is MoreMenuEvent.UpdatePixKey -> updatePix(event.pixKey, event.pixKeyType)
      is MoreMenuEvent.UpdateProfile ->
          viewModelScope.launch {
            // Clearing errorMessage here stops a message from an earlier failure staying visible
            // while this request runs.
            _state.update { it.copy(isUpdatingProfile = true, errorMessage = null) }
            val result =
                updateProfileUseCase(
                    event.fullName,
                    event.documentNumber,
                    event.email,
                    event.phone,
                    event.address,
                    event.currentPassword,
                    event.acknowledgeVerificationReset,
                    event.profilePictureBase64)
            when (result) {
              is NetworkResult.Success -> {
                val updatedUser = result.data
                // The user returned by the use case replaces currentUser, so the screen shows the
                // saved values rather than the ones typed in the form.
                _state.update { it.copy(currentUser = updatedUser, isUpdatingProfile = false) }
                _effect.send(MoreMenuEffect.ShowToast("Dados atualizados com sucesso!"))
              }
              is NetworkResult.Error -> {
                val message = result.error.toUserMessage()
                _state.update { it.copy(isUpdatingProfile = false, errorMessage = message) }
                _effect.send(MoreMenuEffect.ShowToast(message))
              }
            }
          }
      is MoreMenuEvent.ChangePassword -> {
        // The check runs before any coroutine starts, so a password failing PasswordPolicy never
        // reaches the use case and isChangingPassword stays false; return leaves onEvent itself.
        if (!PasswordPolicy.isValid(event.newPassword)) {
          _state.update {
            it.copy(
                errorMessage =
                    "A nova senha deve ter pelo menos 6 caracteres, uma letra mai\u00fascula, uma letra min\u00fascula e um caractere especial.")
          }
          return
        }
        viewModelScope.launch {
          _state.update { it.copy(isChangingPassword = true, errorMessage = null) }
          when (val result = changePasswordUseCase(event.currentPassword, event.newPassword)) {
            is NetworkResult.Success -> {
              val updatedUser = result.data
              _state.update { it.copy(currentUser = updatedUser, isChangingPassword = false) }
              _effect.send(MoreMenuEffect.ShowToast("Senha alterada com sucesso!"))
            }
            is NetworkResult.Error -> {
              val message = result.error.toUserMessage()
              _state.update { it.copy(isChangingPassword = false, errorMessage = message) }
              _effect.send(MoreMenuEffect.ShowToast(message))
            }
          }
        }
      }
      MoreMenuEvent.Logout -> logout()
    }
  }

  fun loadUser() {
    viewModelScope.launch {
      // There is no error branch and errorMessage is not touched, so whatever
      // getCurrentUserUseCase returns is stored directly as currentUser.
      _state.update { it.copy(isLoading = true) }
      val user = getCurrentUserUseCase()
      _state.update { it.copy(currentUser = user, isLoading = false) }
    }
  }

  private fun updatePix(pixKey: String, pixKeyType: PixKeyType) {
    viewModelScope.launch {
      _state.update { it.copy(isUpdatingPix = true, errorMessage = null) }
      val result = updatePixKeyUseCase(pixKey, pixKeyType)
      when (result) {
        is NetworkResult.Success -> {
          val updatedUser = result.data
          _state.update { it.copy(currentUser = updatedUser, isUpdatingPix = false) }
          _effect.send(MoreMenuEffect.ShowToast("Chave Pix atualizada com sucesso!"))
        }
        is NetworkResult.Error -> {
          // The same mapped message goes to both state and toast, so the screen and the toast show
          // identical text.
          _state.update { it.copy(isUpdatingPix = false, errorMessage = result.error.toUserMessage()) }
          _effect.send(MoreMenuEffect.ShowToast(result.error.toUserMessage()))
        }
      }
    }
  }

  private fun logout() {
    viewModelScope.launch {
      logoutUseCase()
      // Navigation is sent only after logoutUseCase returns; if it throws, the coroutine ends and
      // NavigateToLogin is never sent.
      _effect.send(MoreMenuEffect.NavigateToLogin)
    }
  }
}
