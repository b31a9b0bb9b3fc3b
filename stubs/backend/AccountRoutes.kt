// Part of the backend stand-in (the real CompraSegura backend cannot be had here): accounts and
// tokens, the caller's profile, user search, notifications and identity verification.
package com.dalnovo.stubs.backend

import com.dalnovo.auth.data.remote.dto.AuthResponseDto
import com.dalnovo.auth.data.remote.dto.ChangePasswordRequestDto
import com.dalnovo.auth.data.remote.dto.EmailVerificationResponseDto
import com.dalnovo.auth.data.remote.dto.LoginRequestDto
import com.dalnovo.auth.data.remote.dto.RegisterRequestDto
import com.dalnovo.auth.data.remote.dto.UpdatePixKeyRequestDto
import com.dalnovo.auth.data.remote.dto.UpdateProfileRequestDto
import com.dalnovo.auth.data.remote.dto.UserDto
import com.dalnovo.auth.data.remote.dto.VerifyEmailRequestDto
import com.dalnovo.identity.data.remote.dto.IdentityVerificationStatusDto
import com.dalnovo.identity.data.remote.dto.IdentityVerificationSubmissionDto
import com.dalnovo.notifications.data.remote.dto.DeviceRegistrationRequestDto
import com.dalnovo.notifications.data.remote.dto.NotificationListDto
import java.time.Instant
import kotlin.random.Random

private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

private val KINDS = mapOf(
    "DOCUMENT_FRONT" to "frente do documento",
    "DOCUMENT_BACK" to "verso do documento",
    "SELFIE" to "selfie",
    "ADDRESS_PROOF" to "comprovante de endereço",
)

private fun checkAccountData(fullName: String, email: String, document: String) {
    if (fullName.isBlank()) fail(422, "Informe o nome completo.")
    if (!EMAIL.matches(email)) fail(422, "Informe um e-mail válido.")
    if (document.length != 11 && document.length != 14) fail(422, "Informe um CPF (11 dígitos) ou um CNPJ (14 dígitos).")
}

private fun checkPix(key: String, type: String?) {
    val digits = key.filter(Char::isDigit)
    val valid = when (type) {
        "CPF" -> digits.length == 11
        "CNPJ" -> digits.length == 14
        "EMAIL" -> EMAIL.matches(key)
        "PHONE" -> digits.length in 10..13
        "RANDOM" -> key.length in 32..36
        else -> fail(422, "Tipo de chave Pix inválido.")
    }
    if (!valid) fail(422, "A chave Pix não corresponde ao tipo escolhido.")
}

private fun State.checkUnique(email: String, document: String, self: String?) {
    if (users.values.any { it.id != self && it.email.equals(email, ignoreCase = true) }) fail(409, "Este e-mail já está cadastrado.")
    if (users.values.any { it.id != self && it.documentNumber == document }) fail(409, "Este CPF/CNPJ já está cadastrado.")
}

internal fun Routes.accounts(s: State) {
    on("POST /auth/register", auth = false) {
        val b = body<RegisterRequestDto>()
        val email = b.email.trim()
        val document = b.documentNumber.filter(Char::isDigit)
        checkAccountData(b.fullName, email, document)
        if (b.password.length < 6) fail(422, "A senha deve ter pelo menos 6 caracteres.")
        val pixKey = b.pixKey?.trim()?.takeIf { it.isNotEmpty() }
        pixKey?.let { checkPix(it, b.pixKeyType) }
        s.checkUnique(email, document, null)
        val id = newId()
        s.users[id] = UserDto(
            id = id, fullName = b.fullName.trim(), documentType = if (document.length == 14) "PJ" else "PF",
            documentNumber = document, email = email, phone = b.phone.filter(Char::isDigit), address = b.address.trim(),
            pixKey = pixKey, pixKeyType = b.pixKeyType?.takeIf { pixKey != null },
            profilePictureUrl = s.saveMedia(b.profilePictureBase64), roles = listOf("ROLE_USER"),
        )
        s.passwords[id] = b.password
        ok(AuthResponseDto(s.issueToken(id), s.user(id)), 201)
    }
    on("POST /auth/login", auth = false) {
        val b = body<LoginRequestDto>()
        val user = s.userByEmail(b.email)?.takeIf { s.passwords[it.id] == b.password }
            ?: fail(401, "E-mail ou senha inválidos.")
        ok(AuthResponseDto(s.issueToken(user.id), user))
    }
    on("GET /users/me") { ok(me) }
    on("PUT /users/me/pix") {
        val b = body<UpdatePixKeyRequestDto>()
        val key = b.pixKey.trim()
        if (key.isEmpty()) fail(422, "Informe a chave Pix.")
        checkPix(key, b.pixKeyType)
        ok(s.update(meId) { it.copy(pixKey = key, pixKeyType = b.pixKeyType) })
    }
    on("PUT /users/me") {
        val b = body<UpdateProfileRequestDto>()
        val old = me
        val (name, email, address) = listOf(b.fullName.trim(), b.email.trim(), b.address.trim())
        val document = b.documentNumber.filter(Char::isDigit)
        val phone = b.phone.filter(Char::isDigit)
        checkAccountData(name, email, document)
        val emailChanged = !email.equals(old.email, ignoreCase = true)
        if (emailChanged || document != old.documentNumber) {
            if (b.currentPassword.isNullOrEmpty()) fail(422, "Informe sua senha atual para alterar o e-mail ou o documento.")
            if (b.currentPassword != s.passwords[meId]) fail(422, "Senha atual incorreta.")
        }
        s.checkUnique(email, document, meId)
        val reset = old.isKycVerified &&
            (name != old.fullName || document != old.documentNumber || address != old.address || emailChanged)
        if (reset && !b.acknowledgeVerificationReset) {
            fail(409, "Alterar estes dados envia sua conta para nova análise cadastral. Confirme para continuar.")
        }
        // The documents already sent are reviewed again against the new data.
        if (reset) s.identities[meId]?.let { it.d = it.d.copy(status = "IN_REVIEW", decisionReason = null, updatedAt = now()) }
        ok(s.update(meId) {
            it.copy(
                fullName = name, documentType = if (document.length == 14) "PJ" else "PF", documentNumber = document,
                email = email, phone = phone, address = address,
                emailVerified = it.emailVerified && !emailChanged, phoneVerified = it.phoneVerified && phone == it.phone,
                isKycVerified = it.isKycVerified && !reset, kycStatus = if (reset) "PENDING" else it.kycStatus,
                profilePictureUrl = s.saveMedia(b.profilePictureBase64) ?: it.profilePictureUrl,
            )
        })
    }
    on("PUT /users/me/password") {
        val b = body<ChangePasswordRequestDto>()
        if (b.currentPassword != s.passwords[meId]) fail(422, "Senha atual incorreta.")
        if (b.newPassword.length < 6) fail(422, "A nova senha deve ter pelo menos 6 caracteres.")
        s.passwords[meId] = b.newPassword
        ok(me)
    }
    on("POST /users/me/email-verification/request") {
        val user = me
        if (user.emailVerified) return@on ok(EmailVerificationResponseDto(user.email, true, "Seu e-mail já está verificado."))
        val code = "%06d".format(Random.nextInt(1_000_000))
        s.emailCodes[meId] = code to Instant.now().plusSeconds(15 * 60)
        s.sendMail(user.email, code)
        ok(EmailVerificationResponseDto(user.email, false, "Código enviado para ${user.email}."))
    }
    on("POST /users/me/email-verification/verify") {
        val code = body<VerifyEmailRequestDto>().code.trim()
        val (expected, expiresAt) = s.emailCodes[meId] ?: fail(422, "Solicite um código de verificação primeiro.")
        if (Instant.now().isAfter(expiresAt)) fail(422, "Código expirado. Solicite um novo código.")
        if (code != expected) fail(422, "Código inválido.")
        s.emailCodes.remove(meId)
        ok(s.update(meId) { it.copy(emailVerified = true) })
    }
    on("GET /users/search") {
        val q = query("query").orEmpty().trim()
        val byDigits = q.all(Char::isDigit)
        ok(s.users.values.filter {
            q.length >= 2 && it.id != meId && if (byDigits) q in it.documentNumber || q in it.phone
            else it.fullName.contains(q, ignoreCase = true) || it.email.contains(q, ignoreCase = true)
        }.take(20).map { s.publicUser(it.id, withDocument = true) })
    }

    fun Req.myNotes() = NotificationListDto(s.notes.filter { it.userId == meId }.reversed().map { it.d })
    on("GET /notifications") { ok(myNotes()) }
    on("POST /notifications/read-all") {
        val at = now()
        s.notes.filter { it.userId == meId && it.d.readAt == null }.forEach { it.d = it.d.copy(readAt = at) }
        ok(myNotes())
    }
    on("POST /notifications/devices") {
        val token = body<DeviceRegistrationRequestDto>().token.trim()
        if (token.isEmpty()) fail(422, "Token do dispositivo ausente.")
        s.devices.getOrPut(meId) { mutableSetOf() } += token
        ok(myNotes())
    }
    on("POST /notifications/{id}/read") {
        val note = s.notes.find { it.userId == meId && it.d.id == p[0] } ?: fail(404, "Notificação não encontrada.")
        if (note.d.readAt == null) note.d = note.d.copy(readAt = now())
        ok(note.d)
    }

    on("GET /identity-verifications/me") { ok(s.identities[meId]?.d ?: IdentityVerificationStatusDto()) }
    on("POST /identity-verifications/me") {
        val b = body<IdentityVerificationSubmissionDto>()
        val identity = s.identities[meId] ?: Identity(IdentityVerificationStatusDto(id = newId()))
        when (identity.d.status) {
            "VERIFIED" -> fail(409, "Sua identidade já está verificada.")
            "SUBMITTED", "IN_REVIEW" -> fail(409, "Seus documentos já estão em análise.")
        }
        b.documents.firstOrNull { it.kind !in KINDS }?.let { fail(422, "Tipo de documento desconhecido: ${it.kind}.") }
        val sent = b.documents.filter { it.base64.isNotBlank() }.map { it.kind }.toSet()
        val missing = identity.d.correctionKinds.filter { it !in sent } + KINDS.keys.filter { it !in sent && it !in identity.documents }
        if (missing.isNotEmpty()) fail(422, "Envie também: ${missing.distinct().joinToString { KINDS.getValue(it) }}.")
        val urls = b.documents.filter { it.kind in sent }.map { it.kind to s.saveMedia(it.base64)!! }
        identity.documents.putAll(urls)
        val at = now()
        identity.d = identity.d.copy(
            status = "IN_REVIEW", decisionReason = null, correctionKinds = emptyList(),
            submissionRevision = identity.d.submissionRevision + 1, submittedAt = at, updatedAt = at,
        )
        s.identities[meId] = identity
        ok(identity.d, 201)
    }
}

/** The reviewer's decision: approval when [reason] is null, otherwise a request to resend [kinds]. */
internal fun State.reviewIdentity(email: String, reason: String?, kinds: List<String>) {
    val user = userByEmail(email) ?: error("Nenhum usuário com o e-mail $email.")
    val identity = identities[user.id]?.takeIf { it.d.status == "IN_REVIEW" } ?: error("Nenhum documento de $email em análise.")
    require(kinds.all { it in KINDS }) { "Tipos de documento desconhecidos: $kinds" }
    identity.d = identity.d.copy(
        status = if (reason == null) "VERIFIED" else "ACTION_REQUIRED",
        decisionReason = reason, correctionKinds = kinds, updatedAt = now(),
    )
    if (reason == null) {
        // Approval covers the phone on file and the selfie too: no other step verifies them.
        update(user.id) { it.copy(isKycVerified = true, kycStatus = "APPROVED", isFaceRegistered = true, phoneVerified = it.phone.isNotEmpty()) }
        notify(user.id, "IDENTITY_VERIFIED", "Identidade verificada", "Seus documentos foram aprovados e sua conta está verificada.", "IDENTITY_VERIFICATION", null)
    } else {
        notify(user.id, "IDENTITY_ACTION_REQUIRED", "Correções na verificação de identidade", reason, "IDENTITY_VERIFICATION", null)
    }
}
