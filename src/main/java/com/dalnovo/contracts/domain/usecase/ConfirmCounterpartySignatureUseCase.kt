/*
 * Confirms the counterparty signature on a contract by forwarding the id to the repository and
 * returning its result unchanged.
 */
package com.dalnovo.contracts.domain.usecase

import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

class ConfirmCounterpartySignatureUseCase(private val repository: ContractsRepository) {
    suspend operator fun invoke(contractId: String): NetworkResult<Contract> {
        return repository.confirmCounterpartySignature(contractId)
    }
}
