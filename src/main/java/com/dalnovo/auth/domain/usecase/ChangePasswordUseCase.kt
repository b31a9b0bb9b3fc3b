/*
 * Forwards the current and new passwords untouched, without trimming, to
 * AuthRepository.changePassword and returns its NetworkResult as is.
 */
package com.dalnovo.auth.domain.usecase

import com.dalnovo.auth.domain.model.User
import com.dalnovo.auth.domain.repository.AuthRepository
import com.dalnovo.core.utils.NetworkResult

class ChangePasswordUseCase(
    private val authRepository: AuthRepository
) {
    suspend operator fun invoke(currentPassword: String, newPassword: String): NetworkResult<User> {
        return authRepository.changePassword(currentPassword, newPassword)
    }
}
