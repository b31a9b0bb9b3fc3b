/*
 * Request body that carries a device token; the token is required because it has no default.
 */
package com.dalnovo.notifications.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeviceRegistrationRequestDto(
    val token: String
)
