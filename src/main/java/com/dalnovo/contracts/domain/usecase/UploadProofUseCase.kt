package com.dalnovo.contracts.domain.usecase

import com.dalnovo.contracts.domain.model.Installment
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

/**
 * Uploads payment proof for an installment through the repository, passing the Base64 proof and
 * optional note unchanged.
 */
class UploadProofUseCase(private val repository: ContractsRepository) {
    /**
     * note defaults to null, so callers may leave it out and the repository receives null.
     */
    suspend operator fun invoke(installmentId: String, proofBase64: String, note: String? = null): NetworkResult<Installment> {
        return repository.uploadProof(installmentId, proofBase64, note)
    }
}
