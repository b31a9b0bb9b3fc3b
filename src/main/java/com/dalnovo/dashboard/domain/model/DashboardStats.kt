/*
 * Holds the dashboard's contract counts and money totals; because every field defaults to zero,
 * DashboardStats() is a valid all-zero summary.
 */
package com.dalnovo.dashboard.domain.model

data class DashboardStats(
    val activeContractsAsCreditor: Int = 0,
    val activeContractsAsDebtor: Int = 0,
    val totalReceivableAmount: Double = 0.0,
    val totalReceivedAmount: Double = 0.0,
    val totalPayableAmount: Double = 0.0,
    val totalPaidAmount: Double = 0.0,
    val pendingSignaturesCount: Int = 0,
    val overdueInstallmentsCount: Int = 0
)
