/*
 * Serializable verification status; fields absent from input take defaults: status NOT_STARTED,
 * revision zero, no correction kinds, null timestamps.
 */
package com.dalnovo.identity.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class IdentityVerificationStatusDto(
    val id: String? = null,
    val status: String = "NOT_STARTED",
    val decisionReason: String? = null,
    val correctionKinds: List<String> = emptyList(),
    val submissionRevision: Int = 0,
    val submittedAt: String? = null,
    val updatedAt: String? = null,
)
