/*
 * Holds the sign-up fields in a data class that kotlinx.serialization can encode. The last three
 * fields are nullable and default to null, so callers may leave them out.
 */
package com.dalnovo.auth.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequestDto(
    val fullName: String,
    val documentType: String,
    val documentNumber: String,
    val email: String,
    val phone: String,
    val address: String,
    val password: String,
    val pixKey: String? = null,
    val pixKeyType: String? = null,
    val profilePictureBase64: String? = null
)
