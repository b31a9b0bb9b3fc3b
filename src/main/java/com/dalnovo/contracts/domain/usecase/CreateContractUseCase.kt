/*
 * Creates a contract by passing all fourteen terms, from counterparty and roles through amounts,
 * installment schedule, late charges and asset details, to the repository. It returns the
 * repository's NetworkResult as is and adds no defaults or checks of its own.
 */
package com.dalnovo.contracts.domain.usecase

import com.dalnovo.contracts.domain.model.AssetDetails
import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

class CreateContractUseCase(private val repository: ContractsRepository) {
    suspend operator fun invoke(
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
    ): NetworkResult<Contract> {
        // Named arguments keep neighbouring values of the same type, such as the Double amounts
        // and percentages or the String dates and types, from being swapped if either parameter
        // order changes; nothing is validated here, so a downPayment above totalAmount reaches the
        // repository as given.
        return repository.createContract(
            counterPartyId = counterPartyId,
            creatorIsCreditor = creatorIsCreditor,
            assetType = assetType,
            contractType = contractType,
            hasDomainReservation = hasDomainReservation,
            totalAmount = totalAmount,
            downPayment = downPayment,
            totalInstallments = totalInstallments,
            lateFinePercentage = lateFinePercentage,
            dailyLateInterestPercentage = dailyLateInterestPercentage,
            firstDueDate = firstDueDate,
            paymentFrequency = paymentFrequency,
            customDueDates = customDueDates,
            assetDetails = assetDetails
        )
    }
}
