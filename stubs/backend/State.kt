// Part of the backend stand-in (the real CompraSegura backend cannot be had here): its in-memory
// state, kept in the app's own DTO classes, and the helpers its routes share.
package com.dalnovo.stubs.backend

import com.dalnovo.auth.data.remote.dto.UserDto
import com.dalnovo.contracts.data.remote.dto.ContractDto
import com.dalnovo.identity.data.remote.dto.IdentityVerificationStatusDto
import com.dalnovo.notifications.data.remote.dto.AppNotificationDto
import com.dalnovo.offers.data.remote.dto.SaleOfferDto
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID

/** Parties and the offer are kept by id; [d] holds everything that is not per viewer. */
internal class Contract(
    val creditorId: String, val debtorId: String, val creatorId: String, val offerId: String?, var d: ContractDto,
) {
    /** The party whose signature the other rejected and who must sign again. */
    var resubmitBy: String? = null
}

internal class Offer(val sellerId: String, var d: SaleOfferDto) {
    var requesterId: String? = null
}

internal class Note(val userId: String, var d: AppNotificationDto)

internal class Identity(var d: IdentityVerificationStatusDto, val documents: MutableMap<String, String> = mutableMapOf())

internal class State(private val baseUrl: () -> String) {
    val users = LinkedHashMap<String, UserDto>()
    val passwords = mutableMapOf<String, String>()
    val tokens = mutableMapOf<String, String>()
    val emailCodes = mutableMapOf<String, Pair<String, Instant>>()
    val outbox = mutableMapOf<String, MutableList<String>>()
    val devices = mutableMapOf<String, MutableSet<String>>()
    val identities = mutableMapOf<String, Identity>()
    val notes = mutableListOf<Note>()
    val contracts = mutableListOf<Contract>()
    val offers = mutableListOf<Offer>()
    val media = mutableMapOf<String, Pair<String, ByteArray>>()
    var mailLog: (String, String) -> Unit = { _, _ -> }

    fun user(id: String) = users[id] ?: fail(404, "Usuário não encontrado.")

    fun userByEmail(email: String) = users.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    fun update(id: String, change: (UserDto) -> UserDto) = change(user(id)).also { users[id] = it }

    fun issueToken(userId: String) = ("st_" + UUID.randomUUID().toString().replace("-", "")).also { tokens[it] = userId }

    /** Keeps a base64 image (bare or as a data URL) and gives the absolute URL it is served at. */
    fun saveMedia(data: String?): String? {
        if (data.isNullOrBlank()) return null
        val declared = data.takeIf { it.startsWith("data:") }?.substringAfter("data:")?.substringBefore(';')
        val bytes = try {
            Base64.getMimeDecoder().decode(data.substringAfter("base64,"))
        } catch (e: IllegalArgumentException) {
            fail(400, "Arquivo de imagem inválido.")
        }
        if (bytes.isEmpty()) fail(400, "Arquivo de imagem inválido.")
        val type = declared?.takeIf { it.isNotBlank() }?.lowercase() ?: when {
            bytes[0] == 0x89.toByte() && bytes.getOrNull(1) == 'P'.code.toByte() -> "image/png"
            bytes[0] == 0xFF.toByte() && bytes.getOrNull(1) == 0xD8.toByte() -> "image/jpeg"
            bytes[0] == '%'.code.toByte() && bytes.getOrNull(1) == 'P'.code.toByte() -> "application/pdf"
            else -> "application/octet-stream"
        }
        val id = newId()
        media[id] = type to bytes
        return "${baseUrl()}/media/$id"
    }

    fun notify(userId: String, type: String, title: String, message: String, actionType: String?, actionId: String?) {
        notes += Note(userId, AppNotificationDto(newId(), type, title, message, actionType, actionId, now()))
    }

    fun sendMail(email: String, code: String) {
        outbox.getOrPut(email.lowercase()) { mutableListOf() } += code
        mailLog(email, "Seu código de verificação CompraSegura é $code.")
    }

    /** What one user may see of another outside a contract: no e-mail, phone, address or Pix key. */
    fun publicUser(id: String, withDocument: Boolean = false) = user(id).let {
        UserDto(
            id = it.id, fullName = it.fullName, documentType = it.documentType,
            documentNumber = if (withDocument) it.documentNumber else "", profilePictureUrl = it.profilePictureUrl,
            emailVerified = it.emailVerified, phoneVerified = it.phoneVerified, isKycVerified = it.isKycVerified,
            kycStatus = it.kycStatus,
        )
    }
}

private val BRT = ZoneOffset.ofHours(-3)

internal fun now(): String = OffsetDateTime.now(BRT).truncatedTo(ChronoUnit.SECONDS).toString()

internal fun today(): LocalDate = LocalDate.now(BRT)

internal fun newId() = UUID.randomUUID().toString()

internal fun round2(v: Double) = Math.round(v * 100) / 100.0

internal fun date(value: String?): LocalDate = try {
    LocalDate.parse(value.orEmpty().trim())
} catch (e: Exception) {
    fail(422, "Data inválida: use o formato AAAA-MM-DD.")
}
