/*
 * Declares suspending operations to list, search, fetch, create, edit and change the visibility of
 * sale offers, to accept or cancel them, and to decide negotiation requests. Each call returns a
 * NetworkResult that wraps one offer, a list of offers or a NegotiationDecision, so callers must
 * run it from a coroutine and check the result before using the value.
 */
package com.dalnovo.offers.domain.repository

import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.offers.domain.model.NegotiationDecision
import com.dalnovo.offers.domain.model.SaleOffer

interface OffersRepository {
    suspend fun mine(): NetworkResult<List<SaleOffer>>
    suspend fun searchPublic(query: String): NetworkResult<List<SaleOffer>>
    suspend fun byCode(code: String): NetworkResult<SaleOffer>
    suspend fun myPendingNegotiationRequests(): NetworkResult<List<SaleOffer>>
    /**
     * Takes the offer id and the accept-or-reject choice; the returned decision's contractId is
     * nullable, so callers must handle it being absent.
     */
    suspend fun decideNegotiation(id: String, accepted: Boolean): NetworkResult<NegotiationDecision>
    suspend fun updateVisibility(id: String, isPublic: Boolean): NetworkResult<SaleOffer>
    /**
     * Dates are passed as plain strings and images as Base64 strings, and this interface fixes no
     * format for either.
     */
    suspend fun create(
        assetType: String,
        title: String,
        description: String,
        specifications: String,
        productImagesBase64: List<String>,
        vehicleDocumentExtracted: Boolean,
        totalAmount: Double,
        downPayment: Double,
        downPaymentDueDate: String,
        totalInstallments: Int,
        firstDueDate: String,
        paymentFrequency: String,
        customDueDates: List<String>,
        lateFinePercentage: Double,
        dailyLateInterestPercentage: Double,
        additionalConditions: String,
        publicOffer: Boolean
    ): NetworkResult<SaleOffer>

    /**
     * Unlike create, this takes the offer id and has no asset type, images or vehicle-document
     * flag.
     */
    suspend fun update(
        id: String,
        title: String,
        description: String,
        specifications: String,
        totalAmount: Double,
        downPayment: Double,
        downPaymentDueDate: String,
        totalInstallments: Int,
        firstDueDate: String,
        paymentFrequency: String,
        customDueDates: List<String>,
        lateFinePercentage: Double,
        dailyLateInterestPercentage: Double,
        additionalConditions: String,
        publicOffer: Boolean
    ): NetworkResult<SaleOffer>

    suspend fun accept(id: String): NetworkResult<SaleOffer>
    suspend fun cancel(id: String): NetworkResult<SaleOffer>
}
