/*
 * Carries the data needed to create a sale offer as a kotlinx.serialization body, covering the
 * asset, its images and the payment plan with late charges. Callers must supply the asset type,
 * title, amounts, installment count and first due date.
 */
package com.dalnovo.offers.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Properties that have defaults may be missing from decoded input. Whether encoding writes them
 * out depends on the encodeDefaults setting of the Json instance used.
 */
@Serializable
data class CreateSaleOfferRequestDto(
    val assetType: String,
    val title: String,
    val description: String? = null,
    val specifications: String? = null,
    val productImagesBase64: List<String> = emptyList(),
    val vehicleDocumentExtracted: Boolean = false,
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
    val publicOffer: Boolean = false
)
