/*
 * Holds one contract summary as plain strings, numbers and flags, decoded from remote data with
 * kotlinx.serialization.
 */
package com.dalnovo.contracts.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any key still decodes; an empty object
 * gives DRAFT status, one installment with none paid, and no next due date.
 */
@Serializable
data class ContractSummaryDto(
    val id: String = "",
    val contractNumber: String = "",
    val otherPartyName: String = "",
    val otherPartyDocument: String = "",
    val myRole: String = "CREDITOR",
    val assetTitle: String = "",
    val productImageUrl: String? = null,
    val assetType: String = "VEHICLE",
    val status: String = "DRAFT",
    val hasDomainReservation: Boolean = false,
    val vehicleTransferStatus: String = "NOT_APPLICABLE",
    val totalAmount: Double = 0.0,
    val financedAmount: Double = 0.0,
    val totalInstallments: Int = 1,
    val paidInstallments: Int = 0,
    val nextInstallmentAmount: Double? = null,
    val nextDueDate: String? = null,
    val overdue: Boolean = false,
    val createdAt: String? = null
)
