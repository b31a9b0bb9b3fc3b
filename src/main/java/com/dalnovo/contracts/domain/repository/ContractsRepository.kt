/*
 * Declares the suspending operations for contracts and their installments that the use case
 * classes forward to. It covers listing, fetching, creating, signing and cancelling contracts,
 * counterparty and transfer confirmations, installment proof, settlement and contest, and user and
 * vehicle lookups. Every call returns its value wrapped in NetworkResult.
 */
package com.dalnovo.contracts.domain.repository

import com.dalnovo.auth.domain.model.User
import com.dalnovo.contracts.domain.model.AssetDetails
import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.model.Installment
import com.dalnovo.contracts.domain.model.VehicleLookupResult
import com.dalnovo.core.utils.NetworkResult

interface ContractsRepository {
    suspend fun getContracts(): NetworkResult<List<Contract>>
    suspend fun getContractDetail(contractId: String): NetworkResult<Contract>
    /**
     * Signature and selfie are taken as Base64 strings; this interface does no encoding or
     * checking of them.
     */
    suspend fun signContract(contractId: String, signatureBase64: String, selfieBase64: String): NetworkResult<Contract>
    /**
     * Takes each contract term as a separate argument: amounts and percentages as Double, dates as
     * String, and customDueDates as a list given alongside firstDueDate and paymentFrequency.
     */
    suspend fun createContract(
        counterPartyId: String,
        creatorIsCreditor: Boolean,
        assetType: String,
        contractType: String,
        hasDomainReservation: Boolean,
        totalAmount: Double,
        downPayment: Double,
        totalInstallments: Int,
        lateFinePercentage: Double,
        dailyLateInterestPercentage: Double,
        firstDueDate: String,
        paymentFrequency: String,
        customDueDates: List<String>,
        assetDetails: AssetDetails
    ): NetworkResult<Contract>
    suspend fun lookupVehicle(plate: String): NetworkResult<VehicleLookupResult>
    /**
     * note is nullable, so a proof can be uploaded without one.
     */
    suspend fun uploadProof(installmentId: String, proofBase64: String, note: String?): NetworkResult<Installment>
    suspend fun settleInstallment(installmentId: String): NetworkResult<Installment>
    suspend fun contestInstallment(installmentId: String, reason: String): NetworkResult<Installment>
    suspend fun searchUsers(query: String): NetworkResult<List<User>>
    suspend fun cancelContract(contractId: String): NetworkResult<Contract>
    suspend fun confirmCounterpartySignature(contractId: String): NetworkResult<Contract>
    suspend fun rejectCounterpartySignature(contractId: String, reason: String): NetworkResult<Contract>
    suspend fun confirmOfficialTransfer(contractId: String): NetworkResult<Contract>
    suspend fun releaseDomainReservation(contractId: String): NetworkResult<Contract>
}
