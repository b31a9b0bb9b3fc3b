package com.dalnovo.contracts.domain.model

/**
 * Both image URLs are optional, so a signature may carry neither image.
 */
data class ContractSignature(
    val userId: String,
    val userName: String,
    val role: String,
    val signatureImageUrl: String? = null, // URL da imagem de assinatura
    val selfiePhotoUrl: String? = null // URL da foto selfie
)
