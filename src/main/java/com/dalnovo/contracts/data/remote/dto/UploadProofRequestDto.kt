/*
 * Serializable request body carrying a Base64 proof file, whose type defaults to IMAGE/JPEG and
 * whose comments default to null.
 */
package com.dalnovo.contracts.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UploadProofRequestDto(
    val proofFileBase64: String,
    val proofFileType: String = "IMAGE/JPEG",
    val comments: String? = null
)
