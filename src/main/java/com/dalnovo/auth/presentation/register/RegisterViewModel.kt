/*
 * Holds the registration form in one state flow and applies each user event as an immutable copy
 * of it. On submit it runs the checks in a fixed order and stops at the first failure, writing
 * that message into the state. It then calls the register use case in the view model's scope. It
 * reports the outcome through the state and as one-shot effects that a collector consumes.
 */
package com.dalnovo.auth.presentation.register

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.model.PasswordPolicy
import com.dalnovo.auth.domain.usecase.RegisterUseCase
import com.dalnovo.core.utils.BrazilianDocumentValidator
import com.dalnovo.core.utils.NetworkResult
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RegisterViewModel(
    private val registerUseCase: RegisterUseCase
) : ViewModel() {

    /**
     * The screen's only mutable state. Each event handler replaces it with a copy through update,
     * so concurrent updates cannot overwrite one another.
     */
    private val _state = MutableStateFlow(RegisterUiState())
    val state: StateFlow<RegisterUiState> = _state.asStateFlow()

    /**
     * The buffered channel keeps effects sent while no one is collecting. Because receiveAsFlow is
     * used, each effect reaches exactly one collector and is not replayed.
     */
    private val _effect = Channel<RegisterEffect>(Channel.BUFFERED)
    val effect: Flow<RegisterEffect> = _effect.receiveAsFlow()

    /**
     * Most field edits also clear any shown error. Document type, Pix key, Pix key type and the
     * visibility toggle leave the error as it is.
     */
    fun onEvent(event: RegisterEvent) {
        when (event) {
            is RegisterEvent.FullNameChanged -> _state.update { it.copy(fullName = event.value, error = null) }
            is RegisterEvent.DocumentTypeChanged -> _state.update { it.copy(documentType = event.value) }
            is RegisterEvent.DocumentNumberChanged -> _state.update { it.copy(documentNumber = event.value, error = null) }
            is RegisterEvent.EmailChanged -> _state.update { it.copy(email = event.value, error = null) }
            is RegisterEvent.PhoneChanged -> _state.update { it.copy(phone = event.value, error = null) }
            is RegisterEvent.AddressChanged -> _state.update { it.copy(address = event.value, error = null) }
            is RegisterEvent.PasswordChanged -> _state.update { it.copy(password = event.value, error = null) }
            is RegisterEvent.ConfirmPasswordChanged -> _state.update { it.copy(confirmPassword = event.value, error = null) }
            is RegisterEvent.ProfilePictureChanged -> _state.update { it.copy(profilePictureBase64 = event.value, error = null) }
            is RegisterEvent.PixKeyChanged -> _state.update { it.copy(pixKey = event.value) }
            is RegisterEvent.PixKeyTypeChanged -> _state.update { it.copy(pixKeyType = event.value) }
            is RegisterEvent.TogglePasswordVisibility -> _state.update {
                it.copy(isPasswordVisible = !it.isPasswordVisible)
            }
            RegisterEvent.Submit -> submit()
        }
    }

    private fun submit() {
        // A single snapshot is used for every check and for the request, so edits made after
        // Submit are not sent.
        val s = _state.value

        // Phone and Pix key are not required. Only these four fields count as mandatory, and a
        // value of only whitespace counts as missing.
        if (s.fullName.isBlank() || s.documentNumber.isBlank() || s.email.isBlank() || s.address.isBlank()) {
            _state.update { it.copy(error = "Preencha todos os campos obrigatórios.") }
            return
        }
        if (s.profilePictureBase64.isNullOrBlank()) {
            _state.update { it.copy(error = "Adicione uma foto ao seu perfil para continuar.") }
            return
        }
        // The exhaustive when picks the validator from the document type, so PF numbers are
        // checked as CPF and PJ numbers as CNPJ.
        val validDocument = when (s.documentType) {
            DocumentType.PF -> BrazilianDocumentValidator.isValidCpf(s.documentNumber)
            DocumentType.PJ -> BrazilianDocumentValidator.isValidCnpj(s.documentNumber)
        }
        if (!validDocument) {
            _state.update {
                it.copy(
                    error = if (s.documentType == DocumentType.PF) "CPF inválido." else "CNPJ inválido."
                )
            }
            return
        }
        // The policy check runs before the confirmation check. A weak password therefore shows the
        // policy message even when the two entries differ.
        if (!PasswordPolicy.isValid(s.password)) {
            _state.update {
                it.copy(
                    error = "A senha deve ter pelo menos 6 caracteres, uma letra maiúscula, " +
                        "uma letra minúscula e um caractere especial."
                )
            }
            return
        }
        if (s.password != s.confirmPassword) {
            _state.update { it.copy(error = "As senhas não coincidem.") }
            return
        }

        // Loading is set inside the coroutine, and the earlier error is cleared only once every
        // local check has passed.
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            val result = registerUseCase(
                fullName = s.fullName,
                documentType = s.documentType,
                documentNumber = s.documentNumber,
                email = s.email,
                phone = s.phone,
                address = s.address,
                password = s.password,
                pixKey = s.pixKey.takeIf { it.isNotBlank() },
                pixKeyType = s.pixKeyType,
                profilePictureBase64 = s.profilePictureBase64
            )
            when (result) {
                is NetworkResult.Success -> {
                    _state.update { it.copy(isLoading = false) }
                    // Loading is turned off before navigation is emitted. The registration result
                    // data travels with the navigation effect.
                    _effect.send(RegisterEffect.NavigateToDashboard(result.data))
                }
                is NetworkResult.Error -> {
                    // The same user message is stored in the state for inline display and also
                    // sent as a toast effect.
                    _state.update { it.copy(isLoading = false, error = result.error.toUserMessage()) }
                    _effect.send(RegisterEffect.ShowToast(result.error.toUserMessage()))
                }
            }
        }
    }
}
