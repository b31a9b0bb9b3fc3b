/*
 * Carries one installment's dates, amount breakdown, status, payment proofs and creditor Pix key
 * data for kotlinx.serialization.
 */
package com.dalnovo.contracts.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when a field is absent, for example yielding
 * status PENDING, installment 1 and zero amounts.
 */
@Serializable
data class InstallmentDto(
    val id: String = "",
    val installmentNumber: Int = 1,
    val dueDate: String = "",
    val originalAmount: Double = 0.0,
    val principalAmount: Double = 0.0,
    val monetaryCorrectionAmount: Double = 0.0,
    val lateInterestAmount: Double = 0.0,
    val lateFineAmount: Double = 0.0,
    val totalDueAmount: Double = 0.0,
    val status: String = "PENDING",
    val paidAt: String? = null,
    val proofs: List<PaymentProofDto> = emptyList(),
    val creditorPixKey: String? = null,
    val creditorPixKeyType: String? = null,
    val contestReason: String? = null,
    val daysOverdue: Int = 0
)
