/*
 * Implements the offers repository by turning domain calls into OffersApi requests and converting
 * the returned DTOs into domain models. The create and update calls pack their arguments into
 * request DTOs, while every other call passes its id, code or query straight to the API. Each
 * result then goes through one of three conversions: mapOffer for a single offer, mapOffers for a
 * list, or an inline one for negotiation decisions. Successes are converted and errors are passed
 * on with the same error value. The class keeps no state between calls beyond the API reference.
 */
package com.dalnovo.offers.data.repository

import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.offers.data.mapper.OffersMapper
import com.dalnovo.offers.data.remote.OffersApi
import com.dalnovo.offers.data.remote.dto.CreateSaleOfferRequestDto
import com.dalnovo.offers.data.remote.dto.SaleOfferDto
import com.dalnovo.offers.data.remote.dto.UpdateSaleOfferRequestDto
import com.dalnovo.offers.domain.model.NegotiationDecision
import com.dalnovo.offers.domain.model.SaleOffer
import com.dalnovo.offers.domain.repository.OffersRepository

/**
 * Holds only the injected API client, and each method is one suspending request followed by a pure
 * conversion.
 */
class OffersRepositoryImpl(
    private val api: OffersApi
) : OffersRepository {
    /**
     * Copies every argument by name into the creation DTO. assetType, productImagesBase64 and
     * vehicleDocumentExtracted appear only here, because the update request has no fields for
     * them.
     */
    override suspend fun create(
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
    ): NetworkResult<SaleOffer> = mapOffer(
        api.create(
            CreateSaleOfferRequestDto(
                assetType = assetType,
                title = title,
                description = description,
                specifications = specifications,
                productImagesBase64 = productImagesBase64,
                vehicleDocumentExtracted = vehicleDocumentExtracted,
                totalAmount = totalAmount,
                downPayment = downPayment,
                downPaymentDueDate = downPaymentDueDate,
                totalInstallments = totalInstallments,
                firstDueDate = firstDueDate,
                paymentFrequency = paymentFrequency,
                customDueDates = customDueDates,
                lateFinePercentage = lateFinePercentage,
                dailyLateInterestPercentage = dailyLateInterestPercentage,
                additionalConditions = additionalConditions,
                publicOffer = publicOffer
            )
        )
    )

    /**
     * This list query and the next two share mapOffers, so they convert results and pass errors
     * the same way.
     */
    override suspend fun mine(): NetworkResult<List<SaleOffer>> = mapOffers(api.mine())

    override suspend fun myPendingNegotiationRequests(): NetworkResult<List<SaleOffer>> =
        mapOffers(api.myPendingNegotiationRequests())

    /**
     * The query is handed to the API unchanged, with no trimming or empty check here.
     */
    override suspend fun searchPublic(query: String): NetworkResult<List<SaleOffer>> = mapOffers(api.searchPublic(query))

    override suspend fun byCode(code: String): NetworkResult<SaleOffer> = mapOffer(api.byCode(code))

    override suspend fun updateVisibility(id: String, isPublic: Boolean): NetworkResult<SaleOffer> =
        mapOffer(api.updateVisibility(id, isPublic))

    /**
     * The id goes to the API as its own argument instead of inside the DTO. Every other field is
     * required, so a caller changing one field must still pass current values for the rest.
     */
    override suspend fun update(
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
    ): NetworkResult<SaleOffer> = mapOffer(
        api.update(
            id,
            UpdateSaleOfferRequestDto(
                title = title,
                description = description,
                specifications = specifications,
                totalAmount = totalAmount,
                downPayment = downPayment,
                downPaymentDueDate = downPaymentDueDate,
                totalInstallments = totalInstallments,
                firstDueDate = firstDueDate,
                paymentFrequency = paymentFrequency,
                customDueDates = customDueDates,
                lateFinePercentage = lateFinePercentage,
                dailyLateInterestPercentage = dailyLateInterestPercentage,
                additionalConditions = additionalConditions,
                publicOffer = publicOffer
            )
        )
    )

    override suspend fun cancel(id: String): NetworkResult<SaleOffer> = mapOffer(api.cancel(id))

    override suspend fun accept(id: String): NetworkResult<SaleOffer> = mapOffer(api.accept(id))

    /**
     * Converted inline instead of through OffersMapper. Only accepted and contractId are copied
     * from the response, and an error is rewrapped with its original error value.
     */
    override suspend fun decideNegotiation(id: String, accepted: Boolean): NetworkResult<NegotiationDecision> =
        when (val result = api.decideNegotiation(id, accepted)) {
            is NetworkResult.Success -> NetworkResult.Success(
                NegotiationDecision(
                    accepted = result.data.accepted,
                    contractId = result.data.contractId
                )
            )
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }

    /**
     * The when has no else branch, so it must cover every NetworkResult case, and a new subtype
     * would fail to compile here. Error is rebuilt so the same error value can be carried under
     * the SaleOffer type.
     */
    private fun mapOffer(result: NetworkResult<SaleOfferDto>): NetworkResult<SaleOffer> = when (result) {
        is NetworkResult.Success -> NetworkResult.Success(OffersMapper.toDomain(result.data))
        is NetworkResult.Error -> NetworkResult.Error(result.error)
    }

    private fun mapOffers(result: NetworkResult<List<SaleOfferDto>>): NetworkResult<List<SaleOffer>> = when (result) {
        is NetworkResult.Success -> NetworkResult.Success(result.data.map(OffersMapper::toDomain))
        is NetworkResult.Error -> NetworkResult.Error(result.error)
    }
}
