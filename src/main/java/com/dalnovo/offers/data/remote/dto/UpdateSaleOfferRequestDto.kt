/*
 * Holds a sale offer update, its amounts, installment schedule and late-fee terms, as a
 * kotlinx.serialization payload.
 */
package com.dalnovo.offers.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing field with a default takes it, such as MONTHLY frequency; fields
 * without one are required.
 */
@Serializable
data class UpdateSaleOfferRequestDto(
    val title: String,
    val description: String? = null,
    val specifications: String? = null,
    val totalAmount: Double,
    val downPayment: Double,
    val downPaymentDueDate: String? = null,
    val totalInstallments: Int,
    val firstDueDate: String,
    val paymentFrequency: String = "MONTHLY",
    val customDueDates: List<String> = emptyList(),
    val lateFinePercentage: Double = 2.0,
    val dailyLateInterestPercentage: Double = 0.0333,
    val additionalConditions: String? = null,
    val publicOffer: Boolean = false,
)
