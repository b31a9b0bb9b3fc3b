/*
 * Declares suspend operations to list notifications, mark one or all as read and register a device
 * token, each wrapped in a NetworkResult.
 */
package com.dalnovo.notifications.domain.repository

import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.notifications.domain.model.AppNotification

interface NotificationsRepository {
    suspend fun list(): NetworkResult<List<AppNotification>>
    suspend fun markRead(id: String): NetworkResult<AppNotification>
    suspend fun markAllRead(): NetworkResult<List<AppNotification>>
    suspend fun registerDevice(token: String): NetworkResult<Unit>
}
