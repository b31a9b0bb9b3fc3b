/*
 * Settles an installment by forwarding its id to the repository and returning the updated
 * installment result unchanged.
 */
package com.dalnovo.contracts.domain.usecase

import com.dalnovo.contracts.domain.model.Installment
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

class SettleInstallmentUseCase(private val repository: ContractsRepository) {
    suspend operator fun invoke(installmentId: String): NetworkResult<Installment> {
        return repository.settleInstallment(installmentId)
    }
}
