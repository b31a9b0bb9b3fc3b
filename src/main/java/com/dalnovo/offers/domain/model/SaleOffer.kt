/*
 * Holds one sale offer as an immutable value: seller details and verification flags, the asset
 * being sold, the payment plan, an optional negotiation requester and an optional contract id. As
 * a data class it gets value equality and copy, so changes are made by copying.
 */
package com.dalnovo.offers.domain.model

/**
 * Dates are kept as plain strings and are not parsed or checked here. Nothing ties imageUrl to
 * imageUrls, or downPayment to totalAmount. Callers pass the fields without defaults; the rest
 * default to null, false, an empty list or "NOT_APPLICABLE".
 */
data class SaleOffer(
    val id: String,
    val code: String,
    val shareLink: String,
    val sellerId: String,
    val sellerName: String,
    val sellerEmail: String,
    val sellerProfilePictureUrl: String? = null,
    val sellerContactVerified: Boolean = false,
    val sellerIdentityVerified: Boolean = false,
    val status: SaleOfferStatus,
    val publicOffer: Boolean,
    val assetType: String,
    val vehicleVerificationStatus: String = "NOT_APPLICABLE",
    val title: String,
    val description: String? = null,
    val specifications: String? = null,
    val imageUrl: String? = null,
    val imageUrls: List<String> = emptyList(),
    val totalAmount: Double,
    val downPayment: Double,
    val downPaymentDueDate: String? = null,
    val totalInstallments: Int,
    val firstDueDate: String,
    val paymentFrequency: String,
    val customDueDates: List<String>,
    val lateFinePercentage: Double,
    val dailyLateInterestPercentage: Double,
    val additionalConditions: String? = null,
    val negotiationRequesterId: String? = null,
    val negotiationRequesterName: String? = null,
    val negotiationRequesterProfilePictureUrl: String? = null,
    val negotiationRequesterContactVerified: Boolean = false,
    val negotiationRequesterIdentityVerified: Boolean = false,
    val contractId: String? = null,
    val createdAt: String? = null,
)
