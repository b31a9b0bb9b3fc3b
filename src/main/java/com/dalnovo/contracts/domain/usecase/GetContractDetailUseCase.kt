/*
 * Fetches a single contract by id through the repository and returns the repository's
 * NetworkResult unchanged.
 */
package com.dalnovo.contracts.domain.usecase

import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

class GetContractDetailUseCase(private val repository: ContractsRepository) {
    suspend operator fun invoke(contractId: String): NetworkResult<Contract> {
        return repository.getContractDetail(contractId)
    }
}
