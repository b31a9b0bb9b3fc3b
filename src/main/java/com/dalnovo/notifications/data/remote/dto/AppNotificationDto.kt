/*
 * A remote notification record whose serializer is generated by kotlinx.serialization.
 */
package com.dalnovo.notifications.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so fields missing from the decoded input fall back to empty
 * strings or null.
 */
@Serializable
data class AppNotificationDto(
    val id: String = "",
    val type: String = "",
    val title: String = "",
    val message: String = "",
    val actionType: String? = null,
    val actionId: String? = null,
    val createdAt: String? = null,
    val readAt: String? = null
)
