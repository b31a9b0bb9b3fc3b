/*
 * Input from the registration form: one event per field edit carrying its new value, plus a
 * password visibility toggle and a submit.
 */
package com.dalnovo.auth.presentation.register

import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.model.PixKeyType

sealed interface RegisterEvent {
    data class FullNameChanged(val value: String) : RegisterEvent
    data class DocumentTypeChanged(val value: DocumentType) : RegisterEvent
    data class DocumentNumberChanged(val value: String) : RegisterEvent
    data class EmailChanged(val value: String) : RegisterEvent
    data class PhoneChanged(val value: String) : RegisterEvent
    data class AddressChanged(val value: String) : RegisterEvent
    data class PasswordChanged(val value: String) : RegisterEvent
    data class ConfirmPasswordChanged(val value: String) : RegisterEvent
    /**
     * Null is allowed here and for the Pix key type, matching the state's default of nothing
     * chosen.
     */
    data class ProfilePictureChanged(val value: String?) : RegisterEvent
    data class PixKeyChanged(val value: String) : RegisterEvent
    data class PixKeyTypeChanged(val value: PixKeyType?) : RegisterEvent
    data object TogglePasswordVisibility : RegisterEvent
    data object Submit : RegisterEvent
}
