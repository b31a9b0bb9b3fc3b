/*
 * Adapts the remote contracts API to the domain repository interface. Each method calls exactly
 * one ContractsApi endpoint and, on success, converts the returned DTO or list of DTOs into domain
 * models. Contracts and installments are converted with ContractsMapper, and users with
 * AuthMapper. On failure, the same error value is wrapped in a new NetworkResult.Error, except in
 * vehicle lookup, which turns every failure into a "not found" success. Some methods build a
 * request DTO from their arguments first; the others pass only an id. The only state held is the
 * injected API.
 */
package com.dalnovo.contracts.data.repository

import com.dalnovo.auth.data.mapper.AuthMapper
import com.dalnovo.auth.domain.model.User
import com.dalnovo.contracts.data.mapper.ContractsMapper
import com.dalnovo.contracts.data.remote.ContractsApi
import com.dalnovo.contracts.data.remote.dto.ContestInstallmentRequestDto
import com.dalnovo.contracts.data.remote.dto.CreateContractRequestDto
import com.dalnovo.contracts.data.remote.dto.RejectCounterpartySignatureRequestDto
import com.dalnovo.contracts.data.remote.dto.SignContractRequestDto
import com.dalnovo.contracts.data.remote.dto.UploadProofRequestDto
import com.dalnovo.contracts.domain.model.AssetDetails
import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.model.Installment
import com.dalnovo.contracts.domain.model.VehicleLookupResult
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

/**
 * Implementación del ContractsRepository.
 *
 * PRINCIPIOS:
 * - Delega llamadas al ContractsApi
 * - Mapea DTOs a modelos de dominio
 * - Retorna NetworkResult con modelos de dominio
 */
class ContractsRepositoryImpl(
    private val contractsApi: ContractsApi
) : ContractsRepository {

    override suspend fun getContracts(): NetworkResult<List<Contract>> {
        // The when is an expression with no else branch, so it must cover every NetworkResult
        // subtype. Adding a subtype would need a new branch here and in every method below.
        return when (val result = contractsApi.getContracts()) {
            is NetworkResult.Success -> {
                // Every DTO is mapped before Success is returned. An empty list from the API gives
                // an empty Success list.
                val contracts = result.data.map { ContractsMapper.toDomain(it) }
                NetworkResult.Success(contracts)
            }
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    /**
     * The contractId is passed through unchecked. The server's answer for an unknown id arrives
     * here as a plain Error.
     */
    override suspend fun getContractDetail(contractId: String): NetworkResult<Contract> {
        return when (val result = contractsApi.getContractDetail(contractId)) {
            is NetworkResult.Success -> NetworkResult.Success(ContractsMapper.toDomain(result.data))
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    /**
     * No argument is validated here. Amounts, counts, dates and frequency go to the server exactly
     * as given, and assetDetails is converted with ContractsMapper.toDto.
     */
    override suspend fun createContract(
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
        assetDetails: AssetDetails,
    ): NetworkResult<Contract> {
        // The settlement type, legal advisory type and fee, base interest rate and interest type
        // are fixed here and cannot be set by callers. Changing any of them
        // changes every contract this repository creates.
        val request = CreateContractRequestDto(
            counterPartyId = counterPartyId,
            creatorIsCreditor = creatorIsCreditor,
            assetType = assetType,
            contractType = contractType,
            hasDomainReservation = hasDomainReservation,
            paymentSettlementType = "P2P_MANUAL",
            legalAdvisoryType = "NONE",
            legalAdvisoryFee = 0.0,
            totalAmount = totalAmount,
            downPayment = downPayment,
            totalInstallments = totalInstallments,
            baseInterestRate = 0.0,
            interestType = "NONE",
            lateFinePercentage = lateFinePercentage,
            dailyLateInterestPercentage = dailyLateInterestPercentage,
            firstDueDate = firstDueDate,
            paymentFrequency = paymentFrequency,
            customDueDates = customDueDates,
            assetDetails = ContractsMapper.toDto(assetDetails),
        )

        // The returned Contract is built from the server's response, not from the request. Callers
        // therefore see the values the server actually stored.
        return when (val result = contractsApi.createContract(request)) {
            is NetworkResult.Success -> NetworkResult.Success(ContractsMapper.toDomain(result.data))
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    override suspend fun lookupVehicle(plate: String): NetworkResult<VehicleLookupResult> {
        // Because every Error becomes a Success, callers cannot tell a network or server failure
        // from a plate that is not registered. In both cases they get found = false with the
        // queried plate echoed back.
        return when (val result = contractsApi.lookupVehicle(plate)) {
            is NetworkResult.Success ->
                NetworkResult.Success(ContractsMapper.toDomain(result.data))
            // Un error de consulta se devuelve como resultado "no encontrado", no como error
            is NetworkResult.Error ->
                NetworkResult.Success(
                    VehicleLookupResult(
                        found = false,
                        plate = plate,
                        source = "NOT_FOUND"
                    )
                )
        }
    }

    override suspend fun searchUsers(query: String): NetworkResult<List<User>> {
        // Busca por los dígitos de la consulta si hay al menos dos; si no, por el texto recortado
        val digits = query.filter { it.isDigit() }
        // For example, " 12.345.678-9 " has the digits "123456789", which is 9 characters long, so
        // that string is sent. "ana" has no digits, so "ana" is sent. "a1" has only one digit, so
        // the trimmed "a1" is sent unchanged.
        val normalizedQuery = if (digits.length < 2) query.trim() else digits
        // Search results are user records and are mapped with AuthMapper, not ContractsMapper,
        // into the auth User model.
        return when (val result = contractsApi.searchUsers(normalizedQuery)) {
            is NetworkResult.Success -> NetworkResult.Success(result.data.map { AuthMapper.toDomain(it) })
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    override suspend fun signContract(
        contractId: String,
        signatureBase64: String,
        selfieBase64: String,
    ): NetworkResult<Contract> {
        // Both images are forwarded as the Base64 strings the caller supplies. No encoding,
        // resizing or emptiness check happens here.
        val request = SignContractRequestDto(
            signatureImageBase64 = signatureBase64,
            selfiePhotoBase64 = selfieBase64,
        )

        return when (val result = contractsApi.signContract(contractId, request)) {
            is NetworkResult.Success -> NetworkResult.Success(ContractsMapper.toDomain(result.data))
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    /**
     * Only the contract id is sent. The returned Contract reflects whatever state the server moved
     * it to.
     */
    override suspend fun confirmCounterpartySignature(contractId: String): NetworkResult<Contract> {
        return when (val result = contractsApi.confirmCounterpartySignature(contractId)) {
            is NetworkResult.Success -> NetworkResult.Success(ContractsMapper.toDomain(result.data))
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    /**
     * The reason is wrapped in RejectCounterpartySignatureRequestDto as given, and an empty reason
     * is not rejected here.
     */
    override suspend fun rejectCounterpartySignature(contractId: String, reason: String): NetworkResult<Contract> {
        return when (val result = contractsApi.rejectCounterpartySignature(
            contractId,
            RejectCounterpartySignatureRequestDto(reason),
        )) {
            is NetworkResult.Success -> NetworkResult.Success(ContractsMapper.toDomain(result.data))
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    /**
     * The same id-only pattern as the confirm calls: the server decides whether cancelling is
     * allowed, and any refusal comes back as an Error.
     */
    override suspend fun cancelContract(contractId: String): NetworkResult<Contract> {
        return when (val result = contractsApi.cancelContract(contractId)) {
            is NetworkResult.Success -> NetworkResult.Success(ContractsMapper.toDomain(result.data))
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    /**
     * Returns the updated Contract, so callers can refresh their view from the result instead of
     * re-fetching the detail.
     */
    override suspend fun releaseDomainReservation(contractId: String): NetworkResult<Contract> {
        return when (val result = contractsApi.releaseDomainReservation(contractId)) {
            is NetworkResult.Success -> NetworkResult.Success(ContractsMapper.toDomain(result.data))
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    /**
     * Returns the updated Contract after the server handles the transfer confirmation, or the
     * server's error unchanged.
     */
    override suspend fun confirmOfficialTransfer(contractId: String): NetworkResult<Contract> {
        return when (val result = contractsApi.confirmOfficialTransfer(contractId)) {
            is NetworkResult.Success -> NetworkResult.Success(ContractsMapper.toDomain(result.data))
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    override suspend fun uploadProof(installmentId: String, proofBase64: String, note: String?): NetworkResult<Installment> {
        // The file type is always sent as "IMAGE/JPEG", whatever the Base64 content is. The note
        // may be null and is sent as the comments field.
        val request = UploadProofRequestDto(
            proofFileBase64 = proofBase64,
            proofFileType = "IMAGE/JPEG",
            comments = note,
        )
        return when (val result = contractsApi.uploadProof(installmentId, request)) {
            is NetworkResult.Success -> NetworkResult.Success(ContractsMapper.toDomain(result.data))
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    /**
     * Only the installment id is sent. The updated Installment returned by the server is mapped to
     * the domain model.
     */
    override suspend fun settleInstallment(installmentId: String): NetworkResult<Installment> {
        return when (val result = contractsApi.settleInstallment(installmentId)) {
            is NetworkResult.Success -> NetworkResult.Success(ContractsMapper.toDomain(result.data))
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    /**
     * The reason is wrapped in ContestInstallmentRequestDto unchanged, and the contested
     * Installment returned by the server is mapped back.
     */
    override suspend fun contestInstallment(installmentId: String, reason: String): NetworkResult<Installment> {
        return when (val result = contractsApi.contestInstallment(installmentId, ContestInstallmentRequestDto(reason))) {
            is NetworkResult.Success -> NetworkResult.Success(ContractsMapper.toDomain(result.data))
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }
}
