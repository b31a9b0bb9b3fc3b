/*
 * Holds the current verification record; every field has a default, so IdentityVerification()
 * stands for a not-started case with no id.
 */
package com.dalnovo.identity.domain.model

data class IdentityVerification(
    val id: String? = null,
    val status: IdentityVerificationStatus = IdentityVerificationStatus.NOT_STARTED,
    val decisionReason: String? = null,
    val correctionKinds: List<IdentityDocumentKind> = emptyList(),
    val submissionRevision: Int = 0,
    val submittedAt: String? = null,
    val updatedAt: String? = null
)
