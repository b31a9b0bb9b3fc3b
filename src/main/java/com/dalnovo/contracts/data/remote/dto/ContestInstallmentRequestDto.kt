/*
 * Serializable request body carrying one free-text reason for contesting an installment.
 */
package com.dalnovo.contracts.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ContestInstallmentRequestDto(
    val reason: String
)
