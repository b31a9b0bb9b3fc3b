/*
 * Enumerates the two document kinds, PF and PJ, that User records.
 */
package com.dalnovo.auth.domain.model

enum class DocumentType {
    PF, PJ
}
