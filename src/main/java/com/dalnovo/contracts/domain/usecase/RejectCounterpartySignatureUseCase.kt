/*
 * Rejects the counterparty signature on a contract, trimming the reason before it goes to the
 * repository.
 */
package com.dalnovo.contracts.domain.usecase

import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

class RejectCounterpartySignatureUseCase(private val repository: ContractsRepository) {
    suspend operator fun invoke(contractId: String, reason: String): NetworkResult<Contract> {
        // A reason of "  wrong amount  " is sent as "wrong amount"; one made only of spaces is
        // sent as an empty string.
        return repository.rejectCounterpartySignature(contractId, reason.trim())
    }
}
