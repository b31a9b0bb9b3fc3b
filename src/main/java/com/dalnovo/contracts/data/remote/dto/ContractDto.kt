/*
 * Holds one contract record as decoded by kotlinx.serialization, covering its parties, amounts,
 * late charges, signing and transfer flags, and nested asset, signature and installment data.
 * Status-like values and timestamps stay as plain strings, and amounts stay as Double, so any
 * parsing or checking happens outside this class.
 */
package com.dalnovo.contracts.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a field missing from the input takes that default. For example,
 * an input holding only id and contractNumber decodes with status "DRAFT", totalInstallments 1,
 * lateFinePercentage 2.0, null parties and empty signature and installment lists.
 */
@Serializable
data class ContractDto(
    val id: String = "",
    val contractNumber: String = "",
    val creditor: PartySummaryDto? = null,
    val debtor: PartySummaryDto? = null,
    val creator: PartySummaryDto? = null,
    val assetType: String = "VEHICLE",
    val contractType: String = "SALE_VEHICLE",
    val status: String = "DRAFT",
    val hasDomainReservation: Boolean = false,
    val vehicleTransferStatus: String = "NOT_APPLICABLE",
    val domainReservationReleasedAt: String? = null,
    val officialTransferConfirmedByCreditor: Boolean = false,
    val officialTransferConfirmedByDebtor: Boolean = false,
    val officialTransferCompletedAt: String? = null,
    val signingContentSha256: String? = null,
    val totalAmount: Double = 0.0,
    val downPayment: Double = 0.0,
    val downPaymentDueDate: String? = null,
    val financedAmount: Double = 0.0,
    val totalInstallments: Int = 1,
    val lateFinePercentage: Double = 2.0,
    val dailyLateInterestPercentage: Double = 0.0173,
    val signedByCreditor: Boolean = false,
    val signedByDebtor: Boolean = false,
    val creditorConfirmedDebtorSignature: Boolean = false,
    val debtorConfirmedCreditorSignature: Boolean = false,
    val canCurrentUserConfirmCounterpartySignature: Boolean = false,
    val currentUserIsCreditor: Boolean = false,
    val currentUserIsDebtor: Boolean = false,
    val canCurrentUserSign: Boolean = false,
    val requiresSignatureResubmission: Boolean = false,
    val signatureResubmissionReason: String? = null,
    val signatureResubmissionRequestedByName: String? = null,
    val contractPdfUrl: String? = null,
    val createdAt: String? = null,
    val assetDetails: AssetDetailsDto? = null,
    val signatures: List<ContractSignatureDto> = emptyList(),
    val installments: List<InstallmentDto> = emptyList()
)
