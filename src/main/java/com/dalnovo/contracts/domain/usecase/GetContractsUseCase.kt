/*
 * Loads the contract list from the repository, taking no arguments and returning its NetworkResult
 * unchanged.
 */
package com.dalnovo.contracts.domain.usecase

import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

class GetContractsUseCase(private val repository: ContractsRepository) {
    suspend operator fun invoke(): NetworkResult<List<Contract>> {
        return repository.getContracts()
    }
}
