/*
 * Trims the Pix key and forwards it with its type to AuthRepository.updatePixKey. Unlike the
 * repository method, it requires a non-null key, while the type may still be null.
 */
package com.dalnovo.auth.domain.usecase

import com.dalnovo.auth.domain.model.PixKeyType
import com.dalnovo.auth.domain.model.User
import com.dalnovo.auth.domain.repository.AuthRepository
import com.dalnovo.core.utils.NetworkResult

class UpdatePixKeyUseCase(
    private val authRepository: AuthRepository
) {
    suspend operator fun invoke(pixKey: String, pixKeyType: PixKeyType?): NetworkResult<User> {
        return authRepository.updatePixKey(
            pixKey = pixKey.trim(),
            pixKeyType = pixKeyType
        )
    }
}
