/*
 * Cancels a contract by handing its id straight to the repository and returning the repository's
 * NetworkResult unchanged.
 */
package com.dalnovo.contracts.domain.usecase

import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

class CancelContractUseCase(private val repository: ContractsRepository) {
    suspend operator fun invoke(contractId: String): NetworkResult<Contract> {
        return repository.cancelContract(contractId)
    }
}
