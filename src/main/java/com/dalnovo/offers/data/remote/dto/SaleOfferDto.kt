/*
 * Models one sale offer as exchanged with the remote service, decoded and encoded through
 * kotlinx.serialization, with the seller and an optional negotiation requester nested as UserDto
 * values. Only id, code and seller are required; any other field missing from incoming JSON takes
 * its declared default.
 */
package com.dalnovo.offers.data.remote.dto

import com.dalnovo.auth.data.remote.dto.UserDto
import kotlinx.serialization.Serializable

/**
 * Payment terms stay raw: dates are plain strings, while status, asset type and frequency are free
 * text. The late fine and daily interest default to 2.0 and 0.0333 percent.
 */
@Serializable
data class SaleOfferDto(
    val id: String,
    val code: String,
    val shareLink: String = "",
    val seller: UserDto,
    val status: String = "ACTIVE",
    val publicOffer: Boolean = false,
    val assetType: String = "GENERIC",
    val vehicleVerificationStatus: String = "NOT_APPLICABLE",
    val title: String = "",
    val description: String? = null,
    val specifications: String? = null,
    val imageUrl: String? = null,
    val imageUrls: List<String> = emptyList(),
    val totalAmount: Double = 0.0,
    val downPayment: Double = 0.0,
    val downPaymentDueDate: String? = null,
    val totalInstallments: Int = 1,
    val firstDueDate: String = "",
    val paymentFrequency: String = "MONTHLY",
    val customDueDates: List<String> = emptyList(),
    val lateFinePercentage: Double = 2.0,
    val dailyLateInterestPercentage: Double = 0.0333,
    val additionalConditions: String? = null,
    val negotiationRequester: UserDto? = null,
    val negotiationRequestedAt: String? = null,
    val contractId: String? = null,
    val createdAt: String? = null
)
