/*
 * Confirms the official transfer for a contract by forwarding the id to the repository and
 * returning its result as is.
 */
package com.dalnovo.contracts.domain.usecase

import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

class ConfirmOfficialTransferUseCase(private val repository: ContractsRepository) {
    suspend operator fun invoke(contractId: String): NetworkResult<Contract> {
        return repository.confirmOfficialTransfer(contractId)
    }
}
