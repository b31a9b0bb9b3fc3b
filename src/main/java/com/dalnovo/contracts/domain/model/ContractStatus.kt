/*
 * Enumerates the seven states a contract's status can take.
 */
package com.dalnovo.contracts.domain.model

enum class ContractStatus {
    DRAFT,
    PENDING_SIGNATURES,
    PENDING_VALIDATION,
    ACTIVE,
    COMPLETED,
    DEFAULTED,
    CANCELLED;
}
