/*
 * Contests an installment by passing its id and the reason to the repository unchanged; unlike
 * rejection, the reason is not trimmed here.
 */
package com.dalnovo.contracts.domain.usecase

import com.dalnovo.contracts.domain.model.Installment
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

class ContestInstallmentUseCase(private val repository: ContractsRepository) {
    suspend operator fun invoke(installmentId: String, reason: String): NetworkResult<Installment> {
        return repository.contestInstallment(installmentId, reason)
    }
}
