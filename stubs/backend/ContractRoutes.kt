// Part of the backend stand-in (the real CompraSegura backend cannot be had here): contracts and
// their lifecycle, instalments, the dashboard figures and the vehicle lookup.
package com.dalnovo.stubs.backend

import com.dalnovo.contracts.data.remote.dto.ContestInstallmentRequestDto
import com.dalnovo.contracts.data.remote.dto.ContractDto
import com.dalnovo.contracts.data.remote.dto.ContractSignatureDto
import com.dalnovo.contracts.data.remote.dto.ContractSummaryDto
import com.dalnovo.contracts.data.remote.dto.CreateContractRequestDto
import com.dalnovo.contracts.data.remote.dto.InstallmentDto
import com.dalnovo.contracts.data.remote.dto.PartySummaryDto
import com.dalnovo.contracts.data.remote.dto.PaymentProofDto
import com.dalnovo.contracts.data.remote.dto.RejectCounterpartySignatureRequestDto
import com.dalnovo.contracts.data.remote.dto.SignContractRequestDto
import com.dalnovo.contracts.data.remote.dto.UploadProofRequestDto
import com.dalnovo.contracts.data.remote.dto.VehicleLookupDto
import com.dalnovo.dashboard.data.remote.dto.DashboardStatsDto
import java.security.MessageDigest
import java.time.LocalDate
import java.time.temporal.ChronoUnit

private val PRE_ACTIVE = setOf("PENDING_SIGNATURES", "PENDING_VALIDATION")

private operator fun Contract.contains(userId: String) = userId == creditorId || userId == debtorId
private fun Contract.other(userId: String) = if (userId == creditorId) debtorId else creditorId
private fun Contract.signed(userId: String) = if (userId == creditorId) d.signedByCreditor else d.signedByDebtor
private fun Contract.confirmed(userId: String) =
    if (userId == creditorId) d.creditorConfirmedDebtorSignature else d.debtorConfirmedCreditorSignature
private fun Contract.canSign(userId: String) = d.status in PRE_ACTIVE && !signed(userId)
private fun Contract.canConfirm(userId: String) =
    d.status in PRE_ACTIVE && signed(other(userId)) && !confirmed(userId) && !d.requiresSignatureResubmission
private val Contract.allPaid get() = d.installments.all { it.status == "PAID" }
private fun Contract.put(i: InstallmentDto) {
    d = d.copy(installments = d.installments.map { if (it.id == i.id) i else it })
}

/** Checks a payment plan and gives the due date of each instalment. */
internal fun dueDates(total: Double, down: Double, n: Int, first: String, frequency: String, custom: List<String>): List<LocalDate> {
    if (total <= 0 || down < 0 || down > total) fail(422, "Revise o valor total e a entrada.")
    if (n !in 1..72) fail(422, "O número de parcelas deve ficar entre 1 e 72.")
    val start = date(first)
    return when (frequency) {
        "CUSTOM" -> custom.map(::date).also { if (it.size != n) fail(422, "Informe uma data de vencimento para cada parcela.") }
        "WEEKLY" -> List(n) { start.plusWeeks(it.toLong()) }
        "YEARLY" -> List(n) { start.plusYears(it.toLong()) }
        else -> List(n) { start.plusMonths(it.toLong()) }
    }
}

internal fun State.newContract(b: CreateContractRequestDto, creatorId: String, offerId: String? = null): Contract {
    val other = users[b.counterPartyId] ?: fail(404, "A outra parte do contrato não foi encontrada.")
    if (other.id == creatorId) fail(422, "A outra parte do contrato não pode ser você.")
    val dues = dueDates(b.totalAmount, b.downPayment, b.totalInstallments, b.firstDueDate, b.paymentFrequency, b.customDueDates)
    val financed = round2(b.totalAmount - b.downPayment)
    val each = round2(financed / dues.size)
    val installments = dues.mapIndexed { k, due ->
        val amount = if (k == dues.lastIndex) round2(financed - each * k) else each
        InstallmentDto(newId(), k + 1, due.toString(), amount, amount, totalDueAmount = amount)
    }
    val (creditor, debtor) = if (b.creatorIsCreditor) creatorId to other.id else other.id to creatorId
    val d = ContractDto(
        id = newId(), contractNumber = "CS-%06d".format(contracts.size + 1), assetType = b.assetType,
        contractType = b.contractType, status = "PENDING_SIGNATURES", hasDomainReservation = b.hasDomainReservation,
        vehicleTransferStatus = if (b.assetType == "VEHICLE" && b.hasDomainReservation) "RESERVATION_ACTIVE" else "NOT_APPLICABLE",
        totalAmount = b.totalAmount, downPayment = b.downPayment, downPaymentDueDate = b.downPaymentDueDate,
        financedAmount = financed, totalInstallments = dues.size, lateFinePercentage = b.lateFinePercentage,
        dailyLateInterestPercentage = b.dailyLateInterestPercentage, createdAt = now(), assetDetails = b.assetDetails,
        installments = installments,
    )
    return Contract(creditor, debtor, creatorId, offerId, d).also { contracts += it }
}

/** Late charges are figured at read time while the contract is active; a paid instalment keeps those it was paid with. */
private fun State.charged(c: Contract, i: InstallmentDto): InstallmentDto {
    val creditor = user(c.creditorId)
    if (i.status == "PAID") return i.copy(creditorPixKey = creditor.pixKey, creditorPixKeyType = creditor.pixKeyType)
    val days = if (c.d.status != "ACTIVE") 0 else maxOf(0L, ChronoUnit.DAYS.between(date(i.dueDate), today())).toInt()
    val fine = if (days > 0) round2(i.originalAmount * c.d.lateFinePercentage / 100) else 0.0
    val interest = round2(i.originalAmount * c.d.dailyLateInterestPercentage / 100 * days)
    return i.copy(
        principalAmount = i.originalAmount, lateFineAmount = fine, lateInterestAmount = interest,
        totalDueAmount = round2(i.originalAmount + fine + interest), daysOverdue = days,
        status = if (i.status == "PENDING" && days > 0) "OVERDUE" else i.status,
        creditorPixKey = creditor.pixKey, creditorPixKeyType = creditor.pixKeyType,
    )
}

private fun State.party(id: String) = user(id).let {
    PartySummaryDto(it.id, it.fullName, it.documentType, it.documentNumber, it.email, it.phone, it.pixKey, it.profilePictureUrl, it.emailVerified, it.phoneVerified)
}

private fun State.view(c: Contract, me: String) = c.d.copy(
    creditor = party(c.creditorId), debtor = party(c.debtorId), creator = party(c.creatorId),
    currentUserIsCreditor = me == c.creditorId, currentUserIsDebtor = me == c.debtorId,
    canCurrentUserSign = c.canSign(me), canCurrentUserConfirmCounterpartySignature = c.canConfirm(me),
    installments = c.d.installments.map { charged(c, it) },
)

private fun State.summary(c: Contract, me: String): ContractSummaryDto {
    val other = user(c.other(me))
    val installments = c.d.installments.map { charged(c, it) }
    val next = installments.firstOrNull { it.status != "PAID" }
    return ContractSummaryDto(
        id = c.d.id, contractNumber = c.d.contractNumber, otherPartyName = other.fullName, otherPartyDocument = other.documentNumber,
        myRole = if (me == c.creditorId) "CREDITOR" else "DEBTOR", assetTitle = c.d.assetDetails?.assetTitle.orEmpty(),
        productImageUrl = c.d.assetDetails?.productImageUrl, assetType = c.d.assetType, status = c.d.status,
        hasDomainReservation = c.d.hasDomainReservation, vehicleTransferStatus = c.d.vehicleTransferStatus,
        totalAmount = c.d.totalAmount, financedAmount = c.d.financedAmount, totalInstallments = c.d.totalInstallments,
        paidInstallments = installments.count { it.status == "PAID" }, nextInstallmentAmount = next?.totalDueAmount,
        nextDueDate = next?.dueDate, overdue = installments.any { it.status != "PAID" && it.daysOverdue > 0 }, createdAt = c.d.createdAt,
    )
}

private fun State.dashboard(me: String): DashboardStatsDto {
    val mine = contracts.filter { me in it }
    val (asCreditor, asDebtor) = mine.partition { it.creditorId == me }
    fun List<Contract>.active() = filter { it.d.status == "ACTIVE" }
    fun List<Contract>.open() = active().flatMap { c -> c.d.installments.map { charged(c, it) } }.filter { it.status != "PAID" }
    fun List<Contract>.paid() = flatMap { it.d.installments }.filter { it.status == "PAID" }
    return DashboardStatsDto(
        activeContractsAsCreditor = asCreditor.active().size, activeContractsAsDebtor = asDebtor.active().size,
        // The totals include what was already paid: the app shows total minus paid as pending (FinancialCard).
        totalReceivableAmount = round2(asCreditor.open().sumOf { it.totalDueAmount } + asCreditor.paid().sumOf { it.totalDueAmount }),
        totalReceivedAmount = round2(asCreditor.paid().sumOf { it.totalDueAmount }),
        totalPayableAmount = round2(asDebtor.open().sumOf { it.totalDueAmount } + asDebtor.paid().sumOf { it.totalDueAmount }),
        totalPaidAmount = round2(asDebtor.paid().sumOf { it.totalDueAmount }),
        pendingSignaturesCount = mine.count { it.canSign(me) },
        overdueInstallmentsCount = mine.open().count { it.daysOverdue > 0 },
    )
}

/** Both signatures lead to validation, and both parties' confirmations of the other's evidence to ACTIVE. */
private fun State.advance(c: Contract) {
    val d = c.d
    if (d.status !in PRE_ACTIVE) return
    val status = when {
        !(d.signedByCreditor && d.signedByDebtor) -> "PENDING_SIGNATURES"
        d.creditorConfirmedDebtorSignature && d.debtorConfirmedCreditorSignature -> "ACTIVE"
        else -> "PENDING_VALIDATION"
    }
    c.d = d.copy(status = status)
    if (status == "ACTIVE") offers.find { it.d.id == c.offerId }?.let { it.d = it.d.copy(status = "SOLD") }
}

private fun State.signingHash(c: Contract): String {
    val d = c.d
    val content = listOf(
        d.contractNumber, user(c.creditorId).documentNumber, user(c.debtorId).documentNumber, d.assetType,
        d.assetDetails?.assetTitle, d.totalAmount, d.downPayment, d.lateFinePercentage, d.dailyLateInterestPercentage,
    ) + d.installments.map { "${it.installmentNumber}:${it.dueDate}:${it.originalAmount}" }
    return MessageDigest.getInstance("SHA-256").digest(content.joinToString("|").toByteArray())
        .joinToString("") { "%02x".format(it) }
}

private fun plateOf(value: String?) = value?.uppercase()?.filter(Char::isLetterOrDigit)

internal fun Routes.contracts(s: State) {
    fun Req.contract() = s.contracts.find { it.d.id == p[0] && meId in it } ?: fail(404, "Contrato não encontrado.")
    fun Req.installment() = s.contracts.filter { meId in it }
        .firstNotNullOfOrNull { c -> c.d.installments.find { it.id == p[0] }?.let { c to it } }
        ?: fail(404, "Parcela não encontrada.")
    fun Req.tell(c: Contract, type: String, title: String, message: String) =
        s.notify(c.other(meId), type, title, message, "CONTRACT", c.d.id)

    on("GET /contracts/dashboard-stats") { ok(s.dashboard(meId)) }
    on("GET /contracts") { ok(s.contracts.filter { meId in it }.reversed().map { s.summary(it, meId) }) }
    on("POST /contracts") {
        val c = s.newContract(body(), meId)
        tell(c, "SIGNING_INVITE", "Contrato para assinar", "${me.fullName} criou o contrato #${c.d.contractNumber} com você. Revise e assine.")
        ok(s.view(c, meId), 201)
    }
    on("GET /contracts/{id}") { ok(s.view(contract(), meId)) }
    on("POST /contracts/{id}/sign") {
        val c = contract()
        val b = body<SignContractRequestDto>()
        if (!c.canSign(meId)) fail(409, if (c.signed(meId)) "Você já assinou este contrato." else "Este contrato não aceita mais assinaturas.")
        if (b.signatureImageBase64.isBlank() || b.selfiePhotoBase64.isBlank()) fail(422, "Envie a assinatura e a selfie.")
        val creditor = meId == c.creditorId
        val signature = ContractSignatureDto(
            meId, me.fullName, if (creditor) "CREDITOR" else "DEBTOR",
            s.saveMedia(b.signatureImageBase64), s.saveMedia(b.selfiePhotoBase64),
        )
        c.d = c.d.copy(
            signedByCreditor = c.d.signedByCreditor || creditor, signedByDebtor = c.d.signedByDebtor || !creditor,
            signatures = c.d.signatures.filter { it.userId != meId } + signature, signingContentSha256 = s.signingHash(c),
        )
        if (c.resubmitBy == meId) {
            c.resubmitBy = null
            c.d = c.d.copy(requiresSignatureResubmission = false, signatureResubmissionReason = null, signatureResubmissionRequestedByName = null)
        }
        s.advance(c)
        tell(c, "CONTRACT_SIGNED", "Contrato assinado", "${me.fullName} assinou o contrato #${c.d.contractNumber}. Confira as evidências da assinatura.")
        ok(s.view(c, meId))
    }
    on("POST /contracts/{id}/confirm-counterparty-signature") {
        val c = contract()
        if (!c.canConfirm(meId)) fail(409, "Não há evidências da outra parte para confirmar agora.")
        c.d = if (meId == c.creditorId) c.d.copy(creditorConfirmedDebtorSignature = true) else c.d.copy(debtorConfirmedCreditorSignature = true)
        s.advance(c)
        if (c.d.status == "ACTIVE") {
            tell(c, "CONTRACT_ACTIVE", "Contrato ativo", "As duas partes validaram as assinaturas do contrato #${c.d.contractNumber}.")
        } else {
            tell(c, "SIGNATURE_CONFIRMED", "Assinatura confirmada", "${me.fullName} confirmou as evidências da sua assinatura no contrato #${c.d.contractNumber}.")
        }
        ok(s.view(c, meId))
    }
    on("POST /contracts/{id}/reject-counterparty-signature") {
        val c = contract()
        val reason = body<RejectCounterpartySignatureRequestDto>().reason.trim()
        val other = c.other(meId)
        if (c.d.status !in PRE_ACTIVE || !c.signed(other)) fail(409, "Não há assinatura da outra parte para recusar.")
        if (reason.isEmpty()) fail(422, "Informe o motivo.")
        c.resubmitBy = other
        c.d = c.d.copy(
            signedByCreditor = c.d.signedByCreditor && other != c.creditorId,
            signedByDebtor = c.d.signedByDebtor && other != c.debtorId,
            creditorConfirmedDebtorSignature = c.d.creditorConfirmedDebtorSignature && meId != c.creditorId,
            debtorConfirmedCreditorSignature = c.d.debtorConfirmedCreditorSignature && meId != c.debtorId,
            signatures = c.d.signatures.filter { it.userId != other },
            requiresSignatureResubmission = true, signatureResubmissionReason = reason,
            signatureResubmissionRequestedByName = me.fullName,
        )
        s.advance(c)
        tell(c, "SIGNATURE_RESUBMISSION_REQUESTED", "Assine novamente", "${me.fullName} pediu nova assinatura no contrato #${c.d.contractNumber}: $reason")
        ok(s.view(c, meId))
    }
    on("POST /contracts/{id}/cancel") {
        val c = contract()
        if (c.d.status !in PRE_ACTIVE) fail(409, "Só é possível cancelar antes de o contrato ficar ativo.")
        c.d = c.d.copy(status = "CANCELLED")
        // The offer the contract came from is free again.
        s.offers.find { it.d.id == c.offerId && it.d.status == "RESERVED" }?.let {
            it.requesterId = null
            it.d = it.d.copy(status = "ACTIVE", contractId = null, negotiationRequestedAt = null)
        }
        tell(c, "CONTRACT_CANCELLED", "Contrato cancelado", "${me.fullName} cancelou o contrato #${c.d.contractNumber}.")
        ok(s.view(c, meId))
    }
    on("POST /contracts/{id}/domain-reservation/release") {
        val c = contract()
        when {
            meId != c.creditorId -> fail(409, "Somente o credor pode liberar a reserva de domínio.")
            !c.d.hasDomainReservation || c.d.domainReservationReleasedAt != null -> fail(409, "Não há reserva de domínio a liberar neste contrato.")
            c.d.status != "ACTIVE" || !c.allPaid -> fail(409, "A reserva só pode ser liberada depois que todas as parcelas forem pagas.")
        }
        val vehicle = c.d.vehicleTransferStatus == "RELEASE_PENDING"
        c.d = c.d.copy(
            domainReservationReleasedAt = now(),
            vehicleTransferStatus = if (vehicle) "OFFICIAL_TRANSFER_PENDING" else c.d.vehicleTransferStatus,
            status = if (vehicle) c.d.status else "COMPLETED",
        )
        tell(c, "CONTRACT_RESERVATION_RELEASED", "Quitação emitida", "${me.fullName} emitiu a quitação do contrato #${c.d.contractNumber} e liberou a reserva de domínio.")
        ok(s.view(c, meId))
    }
    on("POST /contracts/{id}/official-transfer/confirm") {
        val c = contract()
        val creditor = meId == c.creditorId
        if (c.d.vehicleTransferStatus != "OFFICIAL_TRANSFER_PENDING") fail(409, "A transferência oficial ainda não pode ser confirmada.")
        if (if (creditor) c.d.officialTransferConfirmedByCreditor else c.d.officialTransferConfirmedByDebtor) fail(409, "Você já confirmou a transferência.")
        c.d = if (creditor) c.d.copy(officialTransferConfirmedByCreditor = true) else c.d.copy(officialTransferConfirmedByDebtor = true)
        if (c.d.officialTransferConfirmedByCreditor && c.d.officialTransferConfirmedByDebtor) {
            c.d = c.d.copy(vehicleTransferStatus = "OFFICIAL_TRANSFER_COMPLETED", officialTransferCompletedAt = now(), status = "COMPLETED")
        }
        tell(c, "CONTRACT_TRANSFER_CONFIRMED", "Transferência confirmada", "${me.fullName} confirmou a transferência oficial do veículo do contrato #${c.d.contractNumber}.")
        ok(s.view(c, meId))
    }

    on("POST /installments/{id}/proof") {
        val (c, i) = installment()
        val b = body<UploadProofRequestDto>()
        when {
            meId != c.debtorId -> fail(409, "Somente o devedor envia comprovantes de pagamento.")
            c.d.status != "ACTIVE" -> fail(409, "O contrato não está ativo.")
            i.status == "PAID" -> fail(409, "Esta parcela já está paga.")
            i.status == "PROOF_SUBMITTED" -> fail(409, "Já há um comprovante aguardando a conferência do credor.")
        }
        val proof = PaymentProofDto(newId(), s.saveMedia(b.proofFileBase64) ?: fail(422, "Anexe o comprovante."), b.proofFileType, b.comments)
        val updated = i.copy(status = "PROOF_SUBMITTED", proofs = i.proofs + proof)
        c.put(updated)
        tell(c, "PAYMENT_PROOF_SUBMITTED", "Comprovante enviado", "${me.fullName} enviou o comprovante da parcela ${i.installmentNumber} do contrato #${c.d.contractNumber}.")
        ok(s.charged(c, updated))
    }
    on("POST /installments/{id}/settle") {
        val (c, i) = installment()
        when {
            meId != c.creditorId -> fail(409, "Somente o credor confirma o recebimento.")
            c.d.status != "ACTIVE" -> fail(409, "O contrato não está ativo.")
            i.status == "PAID" -> fail(409, "Esta parcela já está paga.")
        }
        val proofs = i.proofs.map { if (it == i.proofs.last() && it.reviewStatus == "PENDING") it.copy(reviewStatus = "APPROVED") else it }
        val paid = s.charged(c, i).copy(status = "PAID", paidAt = now(), proofs = proofs)
        c.put(paid)
        if (c.allPaid) c.d = when {
            !c.d.hasDomainReservation -> c.d.copy(status = "COMPLETED")
            c.d.vehicleTransferStatus == "RESERVATION_ACTIVE" -> c.d.copy(vehicleTransferStatus = "RELEASE_PENDING")
            else -> c.d
        }
        tell(c, "PAYMENT_CONFIRMED", "Pagamento confirmado", "${me.fullName} confirmou o recebimento da parcela ${i.installmentNumber} do contrato #${c.d.contractNumber}.")
        ok(s.charged(c, paid))
    }
    on("POST /installments/{id}/contest") {
        val (c, i) = installment()
        val reason = body<ContestInstallmentRequestDto>().reason.trim()
        when {
            meId != c.creditorId -> fail(409, "Somente o credor pode contestar um pagamento.")
            i.status != "PROOF_SUBMITTED" -> fail(409, "Não há comprovante aguardando conferência nesta parcela.")
            reason.isEmpty() -> fail(422, "Informe o motivo da contestação.")
        }
        val proofs = i.proofs.dropLast(1) + i.proofs.last().copy(reviewStatus = "REJECTED", rejectionReason = reason)
        val contested = i.copy(status = "DISPUTED", contestReason = reason, proofs = proofs)
        c.put(contested)
        tell(c, "PAYMENT_CONTESTED", "Pagamento contestado", "${me.fullName} contestou o comprovante da parcela ${i.installmentNumber}: $reason")
        ok(s.charged(c, contested))
    }

    // The vehicles it knows are those of the contracts and offers it holds.
    on("GET /assets/vehicle/lookup") {
        val plate = plateOf(query("plate")).orEmpty()
        val known = s.contracts.reversed().mapNotNull { it.d.assetDetails } + s.offers.reversed().map { offerAsset(it.d) }
        val found = known.firstOrNull { plate.isNotEmpty() && plateOf(it.vehiclePlate) == plate }
        ok(
            if (found == null) VehicleLookupDto(false, plate, source = "NOT_FOUND")
            else VehicleLookupDto(true, plate, found.vehicleBrand, found.vehicleModel, found.vehicleYear, found.vehicleColor, found.vehicleChassi, "COMPRASEGURA")
        )
    }
}
