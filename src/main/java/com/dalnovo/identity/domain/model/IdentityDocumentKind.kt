/*
 * Enumerates the four document categories a verification submission can carry.
 */
package com.dalnovo.identity.domain.model

enum class IdentityDocumentKind {
    DOCUMENT_FRONT,
    DOCUMENT_BACK,
    SELFIE,
    ADDRESS_PROOF
}
