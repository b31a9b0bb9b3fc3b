/*
 * Carries the dashboard's counts of contracts, signatures and installments, plus amount totals,
 * for kotlinx.serialization.
 */
package com.dalnovo.dashboard.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Each field has a default, so a payload missing any key still decodes and leaves that field at
 * zero.
 */
@Serializable
data class DashboardStatsDto(
    val activeContractsAsCreditor: Int = 0,
    val activeContractsAsDebtor: Int = 0,
    val totalReceivableAmount: Double = 0.0,
    val totalReceivedAmount: Double = 0.0,
    val totalPayableAmount: Double = 0.0,
    val totalPaidAmount: Double = 0.0,
    val pendingSignaturesCount: Int = 0,
    val overdueInstallmentsCount: Int = 0
)
