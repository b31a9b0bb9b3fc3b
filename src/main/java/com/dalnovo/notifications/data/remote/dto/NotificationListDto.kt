/*
 * Notification list reply; a missing notifications field decodes as an empty list.
 */
package com.dalnovo.notifications.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NotificationListDto(
    val notifications: List<AppNotificationDto> = emptyList()
)
