/*
 * Signs a contract by passing the id, the Base64 signature and the Base64 selfie to the repository
 * in the same order.
 */
package com.dalnovo.contracts.domain.usecase

import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

class SignContractUseCase(
    private val repository: ContractsRepository
) {
    suspend operator fun invoke(contractId: String, signatureBase64: String, selfieBase64: String): NetworkResult<Contract> {
        return repository.signContract(contractId, signatureBase64, selfieBase64)
    }
}
