/*
 * Serializable result whose fields all have defaults, so absent JSON keys still decode.
 */
package com.dalnovo.auth.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmailVerificationResponseDto(
    val email: String = "",
    val verified: Boolean = false,
    val message: String = ""
)
