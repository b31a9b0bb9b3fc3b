/*
 * Wraps one verification code string in a kotlinx.serialization-serializable class.
 */
package com.dalnovo.auth.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class VerifyEmailRequestDto(val code: String)
