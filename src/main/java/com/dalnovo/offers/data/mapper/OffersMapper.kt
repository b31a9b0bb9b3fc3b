package com.dalnovo.offers.data.mapper

import com.dalnovo.offers.data.remote.dto.SaleOfferDto
import com.dalnovo.offers.domain.model.SaleOffer
import com.dalnovo.offers.domain.model.SaleOfferStatus

object OffersMapper {

    /**
     * Contact counts as verified only when both email and phone are verified, so email true with
     * phone false gives false; identity is the KYC flag. With no negotiation requester, its id,
     * name and picture map to null and every verified flag to false. The "== true" check turns a null requester into false and
     * stops the "&&" before phoneVerified is read, so that read runs only on a present requester.
     */
    fun toDomain(dto: SaleOfferDto): SaleOffer = SaleOffer(
        id = dto.id,
        code = dto.code,
        shareLink = dto.shareLink,
        sellerId = dto.seller.id,
        sellerName = dto.seller.fullName,
        sellerEmail = dto.seller.email,
        sellerProfilePictureUrl = dto.seller.profilePictureUrl,
        sellerContactVerified = dto.seller.emailVerified && dto.seller.phoneVerified,
        sellerIdentityVerified = dto.seller.isKycVerified,
        // Unknown status values fall back to ACTIVE
        status = runCatching { SaleOfferStatus.valueOf(dto.status) }.getOrElse { SaleOfferStatus.ACTIVE },
        publicOffer = dto.publicOffer,
        assetType = dto.assetType,
        vehicleVerificationStatus = dto.vehicleVerificationStatus,
        title = dto.title,
        description = dto.description,
        specifications = dto.specifications,
        imageUrl = dto.imageUrl,
        imageUrls = dto.imageUrls,
        totalAmount = dto.totalAmount,
        downPayment = dto.downPayment,
        downPaymentDueDate = dto.downPaymentDueDate,
        totalInstallments = dto.totalInstallments,
        firstDueDate = dto.firstDueDate,
        paymentFrequency = dto.paymentFrequency,
        customDueDates = dto.customDueDates,
        lateFinePercentage = dto.lateFinePercentage,
        dailyLateInterestPercentage = dto.dailyLateInterestPercentage,
        additionalConditions = dto.additionalConditions,
        negotiationRequesterId = dto.negotiationRequester?.id,
        negotiationRequesterName = dto.negotiationRequester?.fullName,
        negotiationRequesterProfilePictureUrl = dto.negotiationRequester?.profilePictureUrl,
        negotiationRequesterContactVerified = dto.negotiationRequester?.emailVerified == true &&
            dto.negotiationRequester.phoneVerified,
        negotiationRequesterIdentityVerified = dto.negotiationRequester?.isKycVerified == true,
        contractId = dto.contractId,
        createdAt = dto.createdAt
    )
}
