/*
 * Converts contract data between network DTOs and domain models with pure, stateless functions. A
 * full contract response maps field by field. A list summary is expanded into a Contract with
 * role-based names, a derived type and fixed placeholder values. Nested asset details and
 * installments go through the same object's overloads, and unrecognised status strings fall back
 * to default enum values instead of throwing.
 */
package com.dalnovo.contracts.data.mapper

import com.dalnovo.contracts.data.remote.dto.AssetDetailsDto
import com.dalnovo.contracts.data.remote.dto.ContractDto
import com.dalnovo.contracts.data.remote.dto.ContractSummaryDto
import com.dalnovo.contracts.data.remote.dto.InstallmentDto
import com.dalnovo.contracts.data.remote.dto.VehicleLookupDto
import com.dalnovo.contracts.domain.model.AssetDetails
import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.model.ContractSignature
import com.dalnovo.contracts.domain.model.ContractStatus
import com.dalnovo.contracts.domain.model.Installment
import com.dalnovo.contracts.domain.model.InstallmentStatus
import com.dalnovo.contracts.domain.model.VehicleLookupResult
import com.dalnovo.contracts.domain.model.VehicleTransferStatus

object ContractsMapper {

    fun toDomain(dto: AssetDetailsDto?): AssetDetails {
        // A missing DTO yields AssetDetails built from its constructor defaults rather than an
        // error.
        if (dto == null) return AssetDetails()
        // Only assetTitle is defaulted, with null becoming an empty string; every other field is
        // copied as given, nulls included.
        return AssetDetails(
            assetTitle = dto.assetTitle ?: "",
            description = dto.description,
            vehiclePlate = dto.vehiclePlate,
            vehicleBrand = dto.vehicleBrand,
            vehicleModel = dto.vehicleModel,
            vehicleYear = dto.vehicleYear,
            vehicleMileage = dto.vehicleMileage,
            vehicleColor = dto.vehicleColor,
            vehicleChassi = dto.vehicleChassi,
            vehicleRenavam = dto.vehicleRenavam,
            electronicsImei = dto.electronicsImei,
            electronicsImei2 = dto.electronicsImei2,
            electronicsSerial = dto.electronicsSerial,
            electronicsBrandModel = dto.electronicsBrandModel,
            electronicsColor = dto.electronicsColor,
            electronicsStorage = dto.electronicsStorage,
            loanPurpose = dto.loanPurpose,
            loanTransferMethod = dto.loanTransferMethod,
            propertyMatricula = dto.propertyMatricula,
            propertyRegistryCri = dto.propertyRegistryCri,
            propertyIptu = dto.propertyIptu,
            propertyAddress = dto.propertyAddress,
            propertyArea = dto.propertyArea,
            productImageUrl = dto.productImageUrl,
            customAttributesJson = dto.customAttributesJson
        )
    }

    fun toDto(domain: AssetDetails): AssetDetailsDto {
        return AssetDetailsDto(
            assetTitle = domain.assetTitle,
            description = domain.description,
            vehiclePlate = domain.vehiclePlate,
            vehicleBrand = domain.vehicleBrand,
            vehicleModel = domain.vehicleModel,
            vehicleYear = domain.vehicleYear,
            vehicleMileage = domain.vehicleMileage,
            vehicleColor = domain.vehicleColor,
            vehicleChassi = domain.vehicleChassi,
            vehicleRenavam = domain.vehicleRenavam,
            electronicsImei = domain.electronicsImei,
            electronicsImei2 = domain.electronicsImei2,
            electronicsSerial = domain.electronicsSerial,
            electronicsBrandModel = domain.electronicsBrandModel,
            electronicsColor = domain.electronicsColor,
            electronicsStorage = domain.electronicsStorage,
            loanPurpose = domain.loanPurpose,
            loanTransferMethod = domain.loanTransferMethod,
            propertyMatricula = domain.propertyMatricula,
            propertyRegistryCri = domain.propertyRegistryCri,
            propertyIptu = domain.propertyIptu,
            propertyAddress = domain.propertyAddress,
            propertyArea = domain.propertyArea,
            productImageUrl = domain.productImageUrl,
            customAttributesJson = domain.customAttributesJson
        )
    }

    /**
     * Plain field copy; when found is false the remaining fields are still copied exactly as the
     * DTO holds them, so nothing is cleared here.
     */
    fun toDomain(dto: VehicleLookupDto): VehicleLookupResult {
        return VehicleLookupResult(
            found = dto.found,
            plate = dto.plate,
            brand = dto.brand,
            model = dto.model,
            modelYear = dto.modelYear,
            color = dto.color,
            chassi = dto.chassi,
            source = dto.source
        )
    }

    /**
     * Status matching ignores case because the string is upper-cased first, and Kotlin's uppercase
     * is locale-independent: "settled" becomes PAID, "Contested" becomes DISPUTED, and anything
     * unlisted, including an empty string, becomes PENDING.
     */
    fun toDomain(dto: InstallmentDto): Installment {
        // The last entry in proofs is taken as the current proof, so an empty list leaves both
        // paymentProofUrl and latestProofId null, and the two values always come from the same
        // proof.
        return Installment(
            id = dto.id,
            installmentNumber = dto.installmentNumber,
            dueDate = dto.dueDate,
            originalAmount = dto.originalAmount,
            principalAmount = dto.principalAmount,
            monetaryCorrectionAmount = dto.monetaryCorrectionAmount,
            legalInterestAmount = dto.lateInterestAmount,
            lateFineAmount = dto.lateFineAmount,
            totalDueAmount = dto.totalDueAmount,
            status = when (dto.status.uppercase()) {
                "PAID", "SETTLED" -> InstallmentStatus.PAID
                "OVERDUE" -> InstallmentStatus.OVERDUE
                "DISPUTED", "CONTESTED" -> InstallmentStatus.DISPUTED
                "PROOF_SUBMITTED" -> InstallmentStatus.PROOF_SUBMITTED
                else -> InstallmentStatus.PENDING
            },
            paidAt = dto.paidAt,
            paymentProofUrl = dto.proofs.lastOrNull()?.proofFileUrl,
            latestProofId = dto.proofs.lastOrNull()?.id,
            creditorPixKey = dto.creditorPixKey,
            creditorPixKeyType = dto.creditorPixKeyType,
            contestReason = dto.contestReason,
            daysOverdue = dto.daysOverdue
        )
    }

    /**
     * Builds a Contract from a list summary, which carries no party ids, installments or fee
     * terms. Ids become empty strings, installments an empty list, and assetDetails holds only the
     * title and image. downPayment, lateFinePercentage and dailyLateInterestPercentage take the
     * fixed values written here instead of the contract's own.
     */
    fun toDomain(dto: ContractSummaryDto): Contract {
        // Names follow myRole. With "CREDITOR", the creditor shows as "Você" with an empty
        // document and the debtor gets otherPartyName and otherPartyDocument; "DEBTOR" mirrors
        // this. Any other role puts the other party on both sides. contractType is "SALE_VEHICLE"
        // only when assetType is exactly "VEHICLE", else "GENERIC_SALE". valueOf matches enum
        // names case-sensitively, so an unknown or differently cased status becomes DRAFT and an
        // unknown transfer status NOT_APPLICABLE.
        return Contract(
            id = dto.id,
            contractNumber = dto.contractNumber,
            creditorId = "",
            creditorName = if (dto.myRole == "CREDITOR") "Você" else dto.otherPartyName,
            creditorDocument = if (dto.myRole == "CREDITOR") "" else dto.otherPartyDocument,
            debtorId = "",
            debtorName = if (dto.myRole == "DEBTOR") "Você" else dto.otherPartyName,
            debtorDocument = if (dto.myRole == "DEBTOR") "" else dto.otherPartyDocument,
            assetType = dto.assetType,
            contractType = if (dto.assetType == "VEHICLE") "SALE_VEHICLE" else "GENERIC_SALE",
            status = try { ContractStatus.valueOf(dto.status) } catch (e: Exception) { ContractStatus.DRAFT },
            totalAmount = dto.totalAmount,
            downPayment = 0.0,
            financedAmount = dto.financedAmount,
            totalInstallments = dto.totalInstallments,
            lateFinePercentage = 2.0,
            dailyLateInterestPercentage = 0.0173,
            hasDomainReservation = dto.hasDomainReservation,
            vehicleTransferStatus = try { VehicleTransferStatus.valueOf(dto.vehicleTransferStatus) } catch (e: Exception) { VehicleTransferStatus.NOT_APPLICABLE },
            // The summary has no signature flags: any status past signing counts as signed by both parties
            isCreditorSigned = (dto.status != "PENDING_SIGNATURES" && dto.status != "DRAFT"),
            isDebtorSigned = (dto.status != "PENDING_SIGNATURES" && dto.status != "DRAFT"),
            currentUserIsCreditor = dto.myRole == "CREDITOR",
            assetDetails = AssetDetails(
                assetTitle = dto.assetTitle,
                productImageUrl = dto.productImageUrl
            ),
            installments = emptyList(),
            createdAt = dto.createdAt
        )
    }

    /**
     * Maps a full contract response, where party data, fee terms, signature state, signatures and
     * installments all come from the server.
     */
    fun toDomain(dto: ContractDto): Contract {
        // A missing creditor or debtor gives an empty id, name and document and a null picture.
        // ContactVerified is true only when emailVerified is true and phoneVerified is also true.
        // The == true check proves the party is non-null, which lets the following phoneVerified
        // read skip the safe call, and a null party yields false. Unrecognised status strings fall
        // back to DRAFT and NOT_APPLICABLE as in the summary mapping. Signatures and installments
        // convert one to one in the DTO's order, and a missing assetDetails block becomes
        // defaults.
        return Contract(
            id = dto.id,
            contractNumber = dto.contractNumber,
            creditorId = dto.creditor?.id ?: "",
            creditorName = dto.creditor?.fullName ?: "",
            creditorDocument = dto.creditor?.documentNumber ?: "",
            creditorProfilePictureUrl = dto.creditor?.profilePictureUrl,
            creditorContactVerified = dto.creditor?.emailVerified == true && dto.creditor.phoneVerified,
            debtorId = dto.debtor?.id ?: "",
            debtorName = dto.debtor?.fullName ?: "",
            debtorDocument = dto.debtor?.documentNumber ?: "",
            debtorProfilePictureUrl = dto.debtor?.profilePictureUrl,
            debtorContactVerified = dto.debtor?.emailVerified == true && dto.debtor.phoneVerified,
            assetType = dto.assetType,
            contractType = dto.contractType,
            status = try { ContractStatus.valueOf(dto.status) } catch (e: Exception) { ContractStatus.DRAFT },
            totalAmount = dto.totalAmount,
            downPayment = dto.downPayment,
            downPaymentDueDate = dto.downPaymentDueDate,
            financedAmount = dto.financedAmount,
            totalInstallments = dto.totalInstallments,
            lateFinePercentage = dto.lateFinePercentage,
            dailyLateInterestPercentage = dto.dailyLateInterestPercentage,

            hasDomainReservation = dto.hasDomainReservation,
            vehicleTransferStatus = try { VehicleTransferStatus.valueOf(dto.vehicleTransferStatus) } catch (e: Exception) { VehicleTransferStatus.NOT_APPLICABLE },
            domainReservationReleasedAt = dto.domainReservationReleasedAt,
            officialTransferConfirmedByCreditor = dto.officialTransferConfirmedByCreditor,
            officialTransferConfirmedByDebtor = dto.officialTransferConfirmedByDebtor,
            officialTransferCompletedAt = dto.officialTransferCompletedAt,
            signingContentSha256 = dto.signingContentSha256,

            isCreditorSigned = dto.signedByCreditor,
            isDebtorSigned = dto.signedByDebtor,
            creditorConfirmedDebtorSignature = dto.creditorConfirmedDebtorSignature,
            debtorConfirmedCreditorSignature = dto.debtorConfirmedCreditorSignature,
            canCurrentUserConfirmCounterpartySignature = dto.canCurrentUserConfirmCounterpartySignature,
            currentUserIsCreditor = dto.currentUserIsCreditor,
            currentUserIsDebtor = dto.currentUserIsDebtor,
            canCurrentUserSign = dto.canCurrentUserSign,
            requiresSignatureResubmission = dto.requiresSignatureResubmission,
            signatureResubmissionReason = dto.signatureResubmissionReason,
            signatureResubmissionRequestedByName = dto.signatureResubmissionRequestedByName,
            creditorSignedAt = null,
            debtorSignedAt = null,
            assetDetails = toDomain(dto.assetDetails),
            signatures = dto.signatures.map { s ->
                ContractSignature(
                    userId = s.userId,
                    userName = s.userName,
                    role = s.role,
                    signatureImageUrl = s.signatureImageUrl,
                    selfiePhotoUrl = s.selfiePhotoUrl
                )
            },
            installments = dto.installments.map { toDomain(it) },
            pdfUrl = dto.contractPdfUrl,
            createdAt = dto.createdAt
        )
    }
}
