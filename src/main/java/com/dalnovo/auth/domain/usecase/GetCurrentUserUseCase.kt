package com.dalnovo.auth.domain.usecase

import com.dalnovo.auth.domain.model.User
import com.dalnovo.auth.domain.repository.AuthRepository

/**
 * Caso de uso para buscar o usuário autenticado
 */
class GetCurrentUserUseCase(
    private val authRepository: AuthRepository
) {
    /**
     * Returns the repository's user as is, or null when there is none.
     */
    suspend operator fun invoke(): User? {
        return authRepository.getCurrentUser()
    }
}
