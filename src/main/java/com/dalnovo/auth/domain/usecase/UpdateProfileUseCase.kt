/*
 * Normalizes profile edits and passes them to AuthRepository.updateProfile, returning its result.
 * The name and address are trimmed, the document number and phone keep only digits, and the email
 * is trimmed and lowercased.
 */
package com.dalnovo.auth.domain.usecase

import com.dalnovo.auth.domain.model.User
import com.dalnovo.auth.domain.repository.AuthRepository
import com.dalnovo.core.utils.NetworkResult

class UpdateProfileUseCase(
    private val authRepository: AuthRepository
) {
    suspend operator fun invoke(
        fullName: String,
        documentNumber: String,
        email: String,
        phone: String,
        address: String,
        currentPassword: String?,
        acknowledgeVerificationReset: Boolean = false,
        profilePictureBase64: String? = null
    ): NetworkResult<User> {
        // A blank or whitespace-only currentPassword becomes null, so "   " is sent the same way
        // as no password at all.
        return authRepository.updateProfile(
            fullName = fullName.trim(),
            documentNumber = documentNumber.filter(Char::isDigit),
            email = email.trim().lowercase(),
            phone = phone.filter(Char::isDigit),
            address = address.trim(),
            currentPassword = currentPassword?.takeIf { it.isNotBlank() },
            acknowledgeVerificationReset = acknowledgeVerificationReset,
            profilePictureBase64 = profilePictureBase64
        )
    }
}
