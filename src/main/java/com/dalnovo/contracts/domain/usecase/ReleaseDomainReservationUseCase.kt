/*
 * Releases the domain reservation on a contract by forwarding its id to the repository and
 * returning its result unchanged.
 */
package com.dalnovo.contracts.domain.usecase

import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

class ReleaseDomainReservationUseCase(private val repository: ContractsRepository) {
    suspend operator fun invoke(contractId: String): NetworkResult<Contract> {
        return repository.releaseDomainReservation(contractId)
    }
}
