package com.dalnovo.auth.domain.usecase

import com.dalnovo.auth.domain.repository.AuthRepository

/**
 * Caso de uso para encerrar a sessão
 */
class LogoutUseCase(
    private val authRepository: AuthRepository
) {
    /**
     * Everything is left to the repository, and no result is returned to the caller.
     */
    suspend operator fun invoke() {
        authRepository.logout()
    }
}
