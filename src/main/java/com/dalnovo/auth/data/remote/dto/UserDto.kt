/*
 * Describes a user record decoded with kotlinx.serialization; every field except id has a default,
 * so a payload that omits, say, kycStatus still decodes, with PENDING filled in.
 */
package com.dalnovo.auth.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The three nullable fields default to null rather than to an empty string, so callers must handle
 * their absence separately.
 */
@Serializable
data class UserDto(
    val id: String,
    val fullName: String = "",
    val documentType: String = "INDIVIDUAL",
    val documentNumber: String = "",
    val email: String = "",
    val phone: String = "",
    val address: String = "",
    val pixKey: String? = null,
    val pixKeyType: String? = null,
    val profilePictureUrl: String? = null,
    val emailVerified: Boolean = false,
    val phoneVerified: Boolean = false,
    val isKycVerified: Boolean = false,
    val isFaceRegistered: Boolean = false,
    val kycStatus: String = "PENDING",
    val roles: List<String> = emptyList()
)
