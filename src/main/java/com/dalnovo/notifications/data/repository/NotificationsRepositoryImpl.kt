package com.dalnovo.notifications.data.repository

import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.notifications.data.remote.NotificationsApi
import com.dalnovo.notifications.data.remote.dto.AppNotificationDto
import com.dalnovo.notifications.domain.model.AppNotification
import com.dalnovo.notifications.domain.repository.NotificationsRepository

class NotificationsRepositoryImpl(private val api: NotificationsApi) : NotificationsRepository {
    /**
     * Each notification is mapped one by one, so an empty list stays empty; Error is rebuilt
     * rather than reused because its type parameter differs.
     */
    override suspend fun list(): NetworkResult<List<AppNotification>> = when (val r = api.list()) {
        is NetworkResult.Success -> NetworkResult.Success(r.data.notifications.map { it.toDomain() })
        is NetworkResult.Error -> NetworkResult.Error(r.error)
    }
    override suspend fun markRead(id: String): NetworkResult<AppNotification> = when (val r = api.markRead(id)) {
        is NetworkResult.Success -> NetworkResult.Success(r.data.toDomain())
        is NetworkResult.Error -> NetworkResult.Error(r.error)
    }
    override suspend fun markAllRead(): NetworkResult<List<AppNotification>> = when (val r = api.markAllRead()) {
        is NetworkResult.Success -> NetworkResult.Success(r.data.notifications.map { it.toDomain() })
        is NetworkResult.Error -> NetworkResult.Error(r.error)
    }
    /**
     * The response payload is dropped; callers learn only whether registration succeeded.
     */
    override suspend fun registerDevice(token: String): NetworkResult<Unit> = when (val r = api.registerDevice(token)) {
        is NetworkResult.Success -> NetworkResult.Success(Unit)
        is NetworkResult.Error -> NetworkResult.Error(r.error)
    }
    /**
     * Arguments are positional, so they must follow AppNotification's parameter order; since most
     * are Strings, a swap would still compile.
     */
    private fun AppNotificationDto.toDomain() = AppNotification(id, type, title, message, actionType, actionId, createdAt, readAt)
}
