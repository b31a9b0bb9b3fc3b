/*
 * Serializable response holding a token string together with its UserDto.
 */
package com.dalnovo.auth.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponseDto(
    val token: String,
    val user: UserDto
)
