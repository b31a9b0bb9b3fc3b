/*
 * Normalizes sign-up input before handing it to AuthRepository.register, and returns the
 * repository's result unchanged. Text fields are trimmed and the document number and phone are
 * reduced to digits. The password, document type and picture pass through as given.
 */
package com.dalnovo.auth.domain.usecase

import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.model.PixKeyType
import com.dalnovo.auth.domain.model.User
import com.dalnovo.auth.domain.repository.AuthRepository
import com.dalnovo.core.utils.NetworkResult

/**
 * Caso de uso de cadastro
 */
class RegisterUseCase(
    private val authRepository: AuthRepository
) {
    suspend operator fun invoke(
        fullName: String,
        documentType: DocumentType,
        documentNumber: String,
        email: String,
        phone: String,
        address: String,
        password: String,
        pixKey: String? = null,
        pixKeyType: PixKeyType? = null,
        profilePictureBase64: String? = null
    ): NetworkResult<User> {
        // Digit filtering drops all punctuation, so a document typed as 123.456.789-09 arrives as
        // 12345678909. A null pixKey stays null through the safe-call trim.
        return authRepository.register(
            fullName = fullName.trim(),
            documentType = documentType,
            documentNumber = documentNumber.filter(Char::isDigit),
            email = email.trim(),
            phone = phone.filter(Char::isDigit),
            address = address.trim(),
            password = password,
            pixKey = pixKey?.trim(),
            pixKeyType = pixKeyType,
            profilePictureBase64 = profilePictureBase64
        )
    }
}
