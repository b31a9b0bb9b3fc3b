/*
 * Holds the input for creating a contract as a serializable data class: only counterPartyId,
 * totalAmount, firstDueDate and assetDetails must be set, while other fields default to one
 * installment, zero interest and contractType SALE_VEHICLE.
 */
package com.dalnovo.contracts.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A default Json omits fields that still hold their defaults, so values such as lateFinePercentage
 * 2.0 appear in the output only when encodeDefaults is true.
 */
@Serializable
data class CreateContractRequestDto(
    val counterPartyId: String,
    val creatorIsCreditor: Boolean = true,
    val assetType: String = "VEHICLE",
    val contractType: String = "SALE_VEHICLE",
    val hasDomainReservation: Boolean = false,
    val paymentSettlementType: String = "P2P_MANUAL",
    val legalAdvisoryType: String = "NONE",
    val legalAdvisoryFee: Double = 0.0,
    val totalAmount: Double,
    val downPayment: Double = 0.0,
    val downPaymentDueDate: String? = null,
    val totalInstallments: Int = 1,
    val baseInterestRate: Double = 0.0,
    val interestType: String = "NONE",
    val lateFinePercentage: Double = 2.0,
    val dailyLateInterestPercentage: Double = 0.0173,
    val firstDueDate: String,
    val paymentFrequency: String = "MONTHLY",
    val customDueDates: List<String> = emptyList(),
    val assetDetails: AssetDetailsDto
)
