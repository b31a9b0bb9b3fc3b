/*
 * Holds the registration form's field values and its visibility, loading and error flags. It
 * starts from empty strings, document type PF, and no picture or Pix key type.
 */
package com.dalnovo.auth.presentation.register

import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.model.PixKeyType

data class RegisterUiState(
    val fullName: String = "",
    val documentType: DocumentType = DocumentType.PF,
    val documentNumber: String = "",
    val email: String = "",
    val phone: String = "",
    val address: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val profilePictureBase64: String? = null,
    val pixKey: String = "",
    val pixKeyType: PixKeyType? = null,
    val isPasswordVisible: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null
)
