/*
 * Serializable request body holding uploaded identity documents and an optional document type.
 */
package com.dalnovo.identity.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class IdentityVerificationSubmissionDto(
    val documents: List<IdentityDocumentUploadDto>,
    val identityDocumentType: String? = null
)
