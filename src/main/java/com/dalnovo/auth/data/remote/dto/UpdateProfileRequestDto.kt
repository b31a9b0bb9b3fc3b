package com.dalnovo.auth.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * DTO para atualizar dados basicos do perfil.
 */
@Serializable
data class UpdateProfileRequestDto(
    val fullName: String,
    val documentNumber: String,
    val email: String,
    val phone: String,
    val address: String,
    val currentPassword: String? = null,
    val acknowledgeVerificationReset: Boolean = false,
    val profilePictureBase64: String? = null,
)
