// Part of the backend stand-in (the real CompraSegura backend cannot be had here): sale offers,
// buyers' negotiation requests and the seller's decision, which turns an offer into a contract.
package com.dalnovo.stubs.backend

import com.dalnovo.auth.data.remote.dto.UserDto
import com.dalnovo.contracts.data.remote.dto.AssetDetailsDto
import com.dalnovo.contracts.data.remote.dto.CreateContractRequestDto
import com.dalnovo.offers.data.remote.dto.CreateSaleOfferRequestDto
import com.dalnovo.offers.data.remote.dto.NegotiationDecisionRequestDto
import com.dalnovo.offers.data.remote.dto.NegotiationDecisionResponseDto
import com.dalnovo.offers.data.remote.dto.SaleOfferDto
import com.dalnovo.offers.data.remote.dto.SaleOfferVisibilityRequestDto
import com.dalnovo.offers.data.remote.dto.UpdateSaleOfferRequestDto
import kotlin.random.Random

private val OPEN = setOf("ACTIVE", "NEGOTIATION_PENDING")

private fun String?.orNull() = this?.trim()?.takeIf { it.isNotEmpty() }

/** The asset as a contract describes it; vehicle data is read from "Placa: …"-style lines of the offer's texts. */
internal fun offerAsset(o: SaleOfferDto): AssetDetailsDto {
    val lines = listOfNotNull(o.specifications, o.description).flatMap { it.lines() }
    fun field(vararg labels: String) = lines.firstNotNullOfOrNull { line ->
        labels.firstNotNullOfOrNull { Regex("^\\s*$it\\s*:\\s*(.+)$", RegexOption.IGNORE_CASE).find(line)?.groupValues?.get(1)?.trim() }
    }
    return AssetDetailsDto(
        assetTitle = o.title, description = o.description, vehiclePlate = field("Placa"), vehicleBrand = field("Marca"),
        vehicleModel = field("Modelo"), vehicleYear = field("Ano", "Ano/Modelo", "Ano modelo"), vehicleMileage = field("Quilometragem", "KM"),
        vehicleColor = field("Cor"), vehicleChassi = field("Chassi"), vehicleRenavam = field("Renavam"), productImageUrl = o.imageUrl,
    )
}

private fun checkTitle(title: String) {
    if (title.isBlank()) fail(422, "Informe o título da oferta.")
}

internal fun Routes.offers(s: State) {
    fun view(o: Offer) = o.d.copy(seller = s.publicUser(o.sellerId), negotiationRequester = o.requesterId?.let { s.publicUser(it) })
    fun Req.offer() = s.offers.find { it.d.id == p[0] } ?: fail(404, "Oferta não encontrada.")
    fun Req.own() = offer().takeIf { it.sellerId == meId } ?: fail(404, "Oferta não encontrada.")

    on("POST /offers") {
        val b = body<CreateSaleOfferRequestDto>()
        checkTitle(b.title)
        dueDates(b.totalAmount, b.downPayment, b.totalInstallments, b.firstDueDate, b.paymentFrequency, b.customDueDates)
        val urls = b.productImagesBase64.map { s.saveMedia(it) ?: fail(422, "Uma das fotos está vazia.") }
        val code = generateSequence { "OF-%08d".format(Random.nextInt(100_000_000)) }.first { c -> s.offers.none { it.d.code == c } }
        val o = Offer(meId, SaleOfferDto(
            id = newId(), code = code, shareLink = "comprasegura://offer/$code", seller = UserDto(meId),
            publicOffer = b.publicOffer, assetType = b.assetType,
            vehicleVerificationStatus = when {
                b.assetType != "VEHICLE" -> "NOT_APPLICABLE"
                b.vehicleDocumentExtracted -> "DOCUMENT_READ"
                else -> "PENDING_DOCUMENT"
            },
            title = b.title.trim(), description = b.description.orNull(), specifications = b.specifications.orNull(),
            imageUrl = urls.firstOrNull(), imageUrls = urls, totalAmount = b.totalAmount, downPayment = b.downPayment,
            downPaymentDueDate = b.downPaymentDueDate.orNull(), totalInstallments = b.totalInstallments,
            firstDueDate = b.firstDueDate, paymentFrequency = b.paymentFrequency, customDueDates = b.customDueDates,
            lateFinePercentage = b.lateFinePercentage, dailyLateInterestPercentage = b.dailyLateInterestPercentage,
            additionalConditions = b.additionalConditions.orNull(), createdAt = now(),
        ))
        s.offers += o
        ok(view(o), 201)
    }
    on("GET /offers/mine") { ok(s.offers.filter { it.sellerId == meId }.reversed().map(::view)) }
    on("GET /offers/negotiation-requests/mine") {
        ok(s.offers.filter { it.requesterId == meId && it.d.status == "NEGOTIATION_PENDING" }.reversed().map(::view))
    }
    on("GET /offers/public") {
        val q = query("query").orEmpty().trim()
        ok(s.offers.filter { o ->
            o.d.publicOffer && o.d.status == "ACTIVE" &&
                listOfNotNull(o.d.title, o.d.description, o.d.specifications, o.d.code).any { it.contains(q, ignoreCase = true) }
        }.reversed().map(::view))
    }
    // A code reaches private offers too: it is what the seller shares.
    on("GET /offers/public/{code}") {
        val o = s.offers.find { it.d.code.equals(p[0], ignoreCase = true) }
            ?.takeIf { it.d.status in OPEN || meId == it.sellerId || meId == it.requesterId }
            ?: fail(404, "Nenhuma oferta disponível com o código ${p[0]}.")
        ok(view(o))
    }
    on("PATCH /offers/{id}/visibility") {
        val o = own()
        val publicOffer = body<SaleOfferVisibilityRequestDto>().publicOffer
        if (o.d.status !in OPEN) fail(409, "Esta oferta não está mais disponível.")
        o.d = o.d.copy(publicOffer = publicOffer)
        ok(view(o))
    }
    on("PATCH /offers/{id}") {
        val o = own()
        val b = body<UpdateSaleOfferRequestDto>()
        if (o.d.status != "ACTIVE") fail(409, "Só é possível editar ofertas ativas e sem solicitação pendente.")
        checkTitle(b.title)
        dueDates(b.totalAmount, b.downPayment, b.totalInstallments, b.firstDueDate, b.paymentFrequency, b.customDueDates)
        o.d = o.d.copy(
            title = b.title.trim(), description = b.description.orNull(), specifications = b.specifications.orNull(),
            totalAmount = b.totalAmount, downPayment = b.downPayment, downPaymentDueDate = b.downPaymentDueDate.orNull(),
            totalInstallments = b.totalInstallments, firstDueDate = b.firstDueDate, paymentFrequency = b.paymentFrequency,
            customDueDates = b.customDueDates, lateFinePercentage = b.lateFinePercentage,
            dailyLateInterestPercentage = b.dailyLateInterestPercentage,
            additionalConditions = b.additionalConditions.orNull(), publicOffer = b.publicOffer,
        )
        ok(view(o))
    }
    on("POST /offers/{id}/cancel") {
        val o = own()
        if (o.d.status !in OPEN) fail(409, "Esta oferta não pode mais ser cancelada.")
        o.requesterId?.let {
            s.notify(it, "OFFER_CANCELLED", "Oferta cancelada", "O vendedor cancelou a oferta \"${o.d.title}\"; sua solicitação foi encerrada.", "OFFER", null)
        }
        o.requesterId = null
        o.d = o.d.copy(status = "CANCELLED", negotiationRequestedAt = null)
        ok(view(o))
    }
    // The buyer's request to negotiate; the seller then decides.
    on("POST /offers/{id}/accept") {
        val o = offer()
        when {
            o.sellerId == meId -> fail(409, "Você não pode negociar a sua própria oferta.")
            !me.emailVerified -> fail(409, "Verifique seu e-mail antes de solicitar uma negociação.")
            o.d.status != "ACTIVE" -> fail(409, "Esta oferta não está disponível para negociação.")
        }
        o.requesterId = meId
        o.d = o.d.copy(status = "NEGOTIATION_PENDING", negotiationRequestedAt = now())
        s.notify(o.sellerId, "NEGOTIATION_REQUESTED", "Nova solicitação de negociação", "${me.fullName} quer negociar \"${o.d.title}\" (${o.d.code}).", "NEGOTIATION_REQUEST", o.d.id)
        ok(view(o))
    }
    on("POST /offers/{id}/negotiation/decision") {
        val o = own()
        val accepted = body<NegotiationDecisionRequestDto>().accepted
        val buyer = o.requesterId?.takeIf { o.d.status == "NEGOTIATION_PENDING" } ?: fail(409, "Não há solicitação pendente para esta oferta.")
        if (!accepted) {
            o.requesterId = null
            o.d = o.d.copy(status = "ACTIVE", negotiationRequestedAt = null)
            s.notify(buyer, "NEGOTIATION_DECLINED", "Solicitação recusada", "O vendedor recusou sua solicitação para \"${o.d.title}\".", "OFFER", null)
            return@on ok(NegotiationDecisionResponseDto(false, null))
        }
        val d = o.d
        val contract = s.newContract(CreateContractRequestDto(
            counterPartyId = buyer, creatorIsCreditor = true, assetType = d.assetType,
            contractType = when (d.assetType) {
                "VEHICLE" -> "SALE_VEHICLE"
                "ELECTRONICS" -> "SALE_ELECTRONICS"
                "REAL_ESTATE" -> "SALE_REAL_ESTATE"
                "MONEY_LOAN" -> "LOAN_MUTUO"
                else -> "GENERIC_SALE"
            },
            hasDomainReservation = d.assetType == "VEHICLE", totalAmount = d.totalAmount, downPayment = d.downPayment,
            downPaymentDueDate = d.downPaymentDueDate, totalInstallments = d.totalInstallments,
            lateFinePercentage = d.lateFinePercentage, dailyLateInterestPercentage = d.dailyLateInterestPercentage,
            firstDueDate = d.firstDueDate, paymentFrequency = d.paymentFrequency, customDueDates = d.customDueDates,
            assetDetails = offerAsset(d),
        ), meId, d.id)
        o.d = d.copy(status = "RESERVED", contractId = contract.d.id)
        s.notify(buyer, "NEGOTIATION_ACCEPTED", "Solicitação aceita", "${me.fullName} aceitou negociar \"${d.title}\". Revise e assine o contrato #${contract.d.contractNumber}.", "CONTRACT", contract.d.id)
        ok(NegotiationDecisionResponseDto(true, contract.d.id))
    }
}
