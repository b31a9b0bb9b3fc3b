/*
 * Defines the two requests the verification screen can raise: reload the current record, or submit
 * documents.
 */
package com.dalnovo.identity.presentation

import com.dalnovo.identity.domain.model.IdentityDocumentUpload

sealed interface IdentityVerificationEvent {
    data object Load : IdentityVerificationEvent
    data class Submit(
        val documents: List<IdentityDocumentUpload>,
        val identityDocumentType: String? = null
    ) : IdentityVerificationEvent
}
