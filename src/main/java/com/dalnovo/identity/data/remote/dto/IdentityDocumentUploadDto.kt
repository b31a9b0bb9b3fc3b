/*
 * Serializable upload payload: one file's name, kind, and base64-encoded content.
 */
package com.dalnovo.identity.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class IdentityDocumentUploadDto(
    val kind: String,
    val fileName: String,
    val base64: String,
)
