/*
 * Serializable request body carrying the current password and the replacement.
 */
package com.dalnovo.auth.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequestDto(
    val currentPassword: String,
    val newPassword: String
)
