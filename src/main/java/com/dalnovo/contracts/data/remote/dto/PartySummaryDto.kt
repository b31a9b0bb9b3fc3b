/*
 * Carries a contract party's summary decoded by kotlinx.serialization; any field missing from the
 * input takes its default: empty string, null or false.
 */
package com.dalnovo.contracts.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only documentType, phone, pixKey and profilePictureUrl can be null.
 */
@Serializable
data class PartySummaryDto(
    val id: String = "",
    val fullName: String = "",
    val documentType: String? = null,
    val documentNumber: String = "",
    val email: String = "",
    val phone: String? = null,
    val pixKey: String? = null,
    val profilePictureUrl: String? = null,
    val emailVerified: Boolean = false,
    val phoneVerified: Boolean = false
)
