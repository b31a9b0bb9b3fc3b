/*
 * Holds a user's identity, contact details and verification flags, with optional Pix key data.
 */
package com.dalnovo.auth.domain.model

/**
 * Unless given otherwise, a User starts unverified, with kycStatus PENDING and the single role
 * ROLE_USER.
 */
data class User(
    val id: String,
    val fullName: String,
    val documentType: DocumentType,
    val documentNumber: String,
    val email: String,
    val phone: String,
    val address: String,
    val pixKey: String? = null,
    val pixKeyType: PixKeyType? = null,
    val profilePictureUrl: String? = null,
    val emailVerified: Boolean = false,
    val phoneVerified: Boolean = false,
    val isKycVerified: Boolean = false,
    val isFaceRegistered: Boolean = false,
    val kycStatus: String = "PENDING",
    val roles: List<String> = listOf("ROLE_USER")
)
