/*
 * Fetches dashboard statistics from the remote API and turns a successful payload into the domain
 * DashboardStats through DashboardMapper, so callers above the data layer never see the API's own
 * data type.
 */
package com.dalnovo.dashboard.data.repository

import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.dashboard.data.mapper.DashboardMapper
import com.dalnovo.dashboard.data.remote.DashboardApi
import com.dalnovo.dashboard.domain.model.DashboardStats
import com.dalnovo.dashboard.domain.repository.DashboardRepository

class DashboardRepositoryImpl(
    private val dashboardApi: DashboardApi
) : DashboardRepository {
    override suspend fun getStats(): NetworkResult<DashboardStats> {
        // The when is used as the return value, so it must cover every NetworkResult case; an
        // Error is re-wrapped with the same error value rather than returned as is.
        return when (val result = dashboardApi.getStats()) {
            is NetworkResult.Success -> NetworkResult.Success(DashboardMapper.toDomain(result.data))
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }
}
