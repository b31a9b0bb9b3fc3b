/*
 * Pairs one document category with its file name and base64 string content.
 */
package com.dalnovo.identity.domain.model

data class IdentityDocumentUpload(
    val kind: IdentityDocumentKind,
    val fileName: String,
    val base64: String
)
