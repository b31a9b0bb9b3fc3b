/*
 * Declares the suspending calls for fetching the current verification and submitting documents;
 * both return the resulting record inside NetworkResult.
 */
package com.dalnovo.identity.domain.repository

import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.identity.domain.model.IdentityDocumentUpload
import com.dalnovo.identity.domain.model.IdentityVerification

interface IdentityVerificationRepository {
    suspend fun current(): NetworkResult<IdentityVerification>
    /**
     * identityDocumentType defaults to null, so callers may omit it.
     */
    suspend fun submit(
        documents: List<IdentityDocumentUpload>,
        identityDocumentType: String? = null
    ): NetworkResult<IdentityVerification>
}
