package com.dalnovo.contracts.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Shape of a single payment proof.
 */
@Serializable
data class PaymentProofDto(
    val id: String = "",
    val proofFileUrl: String = "",
    val proofFileType: String? = null,
    val comments: String? = null,
    val reviewStatus: String = "PENDING",
    val rejectionReason: String? = null
)
