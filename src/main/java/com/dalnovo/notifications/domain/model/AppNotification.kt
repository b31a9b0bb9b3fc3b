/*
 * Domain notification; its last four fields are nullable and default to null when omitted.
 */
package com.dalnovo.notifications.domain.model

data class AppNotification(
    val id: String, val type: String, val title: String, val message: String,
    val actionType: String? = null, val actionId: String? = null, val createdAt: String? = null, val readAt: String? = null,
)
