/*
 * Trims surrounding whitespace from the email but not from the password, then passes both to
 * AuthRepository.login and returns its result.
 */
package com.dalnovo.auth.domain.usecase

import com.dalnovo.auth.domain.model.User
import com.dalnovo.auth.domain.repository.AuthRepository
import com.dalnovo.core.utils.NetworkResult

class LoginUseCase(
    private val authRepository: AuthRepository
) {
    suspend operator fun invoke(email: String, password: String): NetworkResult<User> {
        return authRepository.login(
            email = email.trim(),
            password = password
        )
    }
}
