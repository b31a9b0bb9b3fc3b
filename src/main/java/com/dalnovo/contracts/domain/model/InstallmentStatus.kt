/*
 * Defines the seven states an installment's status field can hold.
 */
package com.dalnovo.contracts.domain.model

/**
 * Status da Parcela
 */
enum class InstallmentStatus {
    PENDING,
    OVERDUE,
    PROOF_SUBMITTED,
    PAID,
    SETTLED,
    DISPUTED,
    CONTESTED
}
