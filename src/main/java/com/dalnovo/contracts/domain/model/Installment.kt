package com.dalnovo.contracts.domain.model

/**
 * Installment (Contract Installment)
 */
data class Installment(
    val id: String,
    val installmentNumber: Int,
    val dueDate: String,
    val originalAmount: Double,
    val principalAmount: Double,
    val monetaryCorrectionAmount: Double = 0.0,
    val legalInterestAmount: Double = 0.0,
    val lateFineAmount: Double = 0.0,
    val totalDueAmount: Double,
    val status: InstallmentStatus,
    val paidAt: String? = null,
    val paymentProofUrl: String? = null,
    val latestProofId: String? = null,
    val creditorPixKey: String? = null,
    val creditorPixKeyType: String? = null,
    val contestReason: String? = null,
    val daysOverdue: Int = 0
)
