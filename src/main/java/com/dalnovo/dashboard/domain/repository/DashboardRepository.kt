/*
 * Hides where dashboard statistics come from behind one suspending call that returns a
 * NetworkResult.
 */
package com.dalnovo.dashboard.domain.repository

import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.dashboard.domain.model.DashboardStats

interface DashboardRepository {
    suspend fun getStats(): NetworkResult<DashboardStats>
}
