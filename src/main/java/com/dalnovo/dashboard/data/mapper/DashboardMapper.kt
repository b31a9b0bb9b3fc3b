/*
 * Turns the dashboard statistics returned by the API into the domain model by copying each field
 * unchanged, so every count and amount reaches the domain exactly as the server sent it.
 */
package com.dalnovo.dashboard.data.mapper

import com.dalnovo.dashboard.data.remote.dto.DashboardStatsDto
import com.dalnovo.dashboard.domain.model.DashboardStats

/**
 * Converte [DashboardStatsDto] (API) em [DashboardStats] (domínio).
 */
internal object DashboardMapper {
    /**
     * A field added to either class must also be added here; named arguments keep each value tied
     * to its field if constructor parameters are reordered.
     */
    fun toDomain(dto: DashboardStatsDto): DashboardStats = DashboardStats(
        activeContractsAsCreditor   = dto.activeContractsAsCreditor,
        activeContractsAsDebtor     = dto.activeContractsAsDebtor,
        totalReceivableAmount       = dto.totalReceivableAmount,
        totalReceivedAmount         = dto.totalReceivedAmount,
        totalPayableAmount          = dto.totalPayableAmount,
        totalPaidAmount             = dto.totalPaidAmount,
        pendingSignaturesCount      = dto.pendingSignaturesCount,
        overdueInstallmentsCount    = dto.overdueInstallmentsCount,
    )
}
