/*
 * Serializable record of one signer's user id, name, role and optional image URLs.
 */
package com.dalnovo.contracts.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ContractSignatureDto(
    val userId: String = "",
    val userName: String = "",
    val role: String = "",
    val signatureImageUrl: String? = null,
    val selfiePhotoUrl: String? = null
)
