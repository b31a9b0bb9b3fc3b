/*
 * Wraps stats loading as a callable use case, so callers write useCase(); it delegates straight to
 * the repository with no extra mapping or caching.
 */
package com.dalnovo.dashboard.domain.usecase

import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.dashboard.domain.model.DashboardStats
import com.dalnovo.dashboard.domain.repository.DashboardRepository

class GetDashboardStatsUseCase(
    private val repository: DashboardRepository
) {
    suspend operator fun invoke(): NetworkResult<DashboardStats> {
        return repository.getStats()
    }
}
