/*
 * Serializable request body pairing a Base64 signature image with a Base64 selfie photo.
 */
package com.dalnovo.contracts.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SignContractRequestDto(
    val signatureImageBase64: String,
    val selfiePhotoBase64: String
)
