package com.dalnovo.auth.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * DTO para atualizar a chave PIX.
 */
@Serializable
data class UpdatePixKeyRequestDto(
    val pixKey: String,
    val pixKeyType: String,
)
