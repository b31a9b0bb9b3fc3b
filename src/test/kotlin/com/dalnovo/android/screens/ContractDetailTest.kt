/*
 * Drives the contract detail screen through the real UI: contracts are created and moved between
 * states with direct backend calls. Signing, proof upload, settlement, rejection and Pix copying
 * all go through the screen. Each scenario uses openAs to sign one user out, store the other's
 * session and relaunch the app. It then waits on texts and toasts, and checks the backend's copy
 * of the contract where the screen alone proves too little.
 */
package com.dalnovo.android.screens

import android.Manifest
import android.content.ClipboardManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.dalnovo.android.MainActivity
import com.dalnovo.auth.data.remote.dto.UpdatePixKeyRequestDto
import com.dalnovo.auth.data.remote.dto.UserDto
import com.dalnovo.contracts.data.remote.dto.AssetDetailsDto
import com.dalnovo.contracts.data.remote.dto.ContractDto
import com.dalnovo.contracts.data.remote.dto.CreateContractRequestDto
import com.dalnovo.contracts.data.remote.dto.SignContractRequestDto
import com.dalnovo.testing.StandInRule
import com.dalnovo.testing.answerCamera
import com.dalnovo.testing.answerGallery
import com.dalnovo.testing.awaitText
import com.dalnovo.testing.openDeal
import com.dalnovo.testing.relaunch
import com.dalnovo.testing.storeSession
import com.dalnovo.auth.domain.repository.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// A text field in a dialog never lets Compose idle under Robolectric once the window is wider than
// 320dp (robolectric/robolectric#8460), so these tests run at that width.
@Config(qualifiers = "w320dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class ContractDetailTest {
    /**
     * The backend rule wraps the Compose rule, so it starts before MainActivity launches and stops
     * after it closes.
     */
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Stops the global Koin so the next test's Application can start it again.
     */
    @After fun tearDown() = stopKoin()

    /**
     * Lazy, so the users are registered inside the test body while the rules are active, not when
     * JUnit constructs the test instance.
     */
    private val ana by lazy { backend.register("Ana Souza", "ana@example.com", "52998224725") }
    private val bruno by lazy { backend.register("Bruno Lima", "bruno@example.com", "11144477735") }
    /**
     * One fixed body, reused for every sign call made directly against the backend.
     */
    private val evidence by lazy { backend.body(SignContractRequestDto("iVBORw0KGgo=", "/9j/4AAQ")) }

    /** Ana sells Bruno an iPhone for R$ 1.500,00 in one instalment. */
    private fun newContract(hasDomainReservation: Boolean = false): String = backend.call<ContractDto>(
        "POST", "/contracts", ana.token,
        backend.body(
            CreateContractRequestDto(
                bruno.user.id, assetType = "ELECTRONICS", contractType = "GENERIC_SALE", hasDomainReservation = hasDomainReservation,
                totalAmount = 1500.0, firstDueDate = "2030-01-10", assetDetails = AssetDetailsDto(assetTitle = "iPhone 13"),
            )
        ),
    ).id

    /**
     * Both parties sign before either confirms, so each confirmation covers evidence the other has
     * already sent.
     */
    private fun activate(id: String) {
        for (token in listOf(ana.token, bruno.token)) backend.call<ContractDto>("POST", "/contracts/$id/sign", token, evidence)
        for (token in listOf(ana.token, bruno.token)) backend.call<ContractDto>("POST", "/contracts/$id/confirm-counterparty-signature", token)
    }

    /**
     * The previous user is signed out (the app's own logout) and the other one's session is stored;
     * the app, started anew, opens the contract from the dashboard.
     */
    private fun openAs(token: String) {
        // logout suspends, so runBlocking waits for it before the new session is stored.
        runBlocking { GlobalContext.get().get<AuthRepository>().logout() }
        storeSession(token)
        compose.relaunch()
        compose.openDeal("iPhone 13")
    }

    /** Idles the app between looks, so replies from the stand-in reach the view model. */
    private fun awaitToast(text: String) = compose.waitUntil(15_000) {
        compose.waitForIdle()
        // The safe call and == true keep the condition false until some toast has been shown.
        ShadowToast.getTextOfLatestToast()?.contains(text) == true
    }

    /** Selfie from the camera, a signature drawn on the canvas, up to the last step. */
    private fun fillSignDialog() {
        // Granting CAMERA first lets the selfie step use the camera without waiting on a
        // permission request.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        compose.awaitText("Assinar Contrato").performScrollTo().performClick()
        compose.onNodeWithText("Tirar Foto / Selfie").performClick()
        compose.answerCamera()
        compose.onNodeWithText("Continuar").performClick()
        // Two opposite swipes across the middle of the field draw the strokes.
        compose.onNodeWithText("Assine aqui com o dedo").performTouchInput {
            swipe(centerLeft, centerRight)
            swipe(centerRight, centerLeft)
        }
        // The dialog is left on its last step; callers press Finalizar e Assinar themselves.
        compose.onNodeWithText("Continuar").performClick()
    }

    /**
     * ana signs first, and her sign button must disappear. bruno's signature then shows Aguardando
     * Validação, and his confirmation of her evidence is checked through
     * debtorConfirmedCreditorSignature.
     */
    @Test
    fun bothPartiesSignThroughTheScreenAndTheContractGoesToValidation() {
        val id = newContract()
        openAs(ana.token)
        fillSignDialog()
        compose.onNodeWithText("Finalizar e Assinar").performClick()
        awaitToast("Manifestação eletrônica registrada")
        compose.onAllNodes(hasText("Assinar Contrato")).assertCountEquals(0)

        openAs(bruno.token)
        fillSignDialog()
        compose.onNodeWithText("Finalizar e Assinar").performClick()
        compose.awaitText("Aguardando Validação")
        compose.onNodeWithText("Confirmar evidências da outra parte").performScrollTo().performClick()
        awaitToast("Evidências da outra parte confirmadas.")
        assertTrue(backend.call<ContractDto>("GET", "/contracts/$id", ana.token).debtorConfirmedCreditorSignature)
    }

    /**
     * bruno cancels after ana has filled the dialog but before she submits, so the sign call is
     * refused. The button must still be enabled afterwards.
     */
    @Test
    fun aFailedSignLeavesTheDialogReadyForAnotherTry() {
        val id = newContract()
        openAs(ana.token)
        fillSignDialog()
        backend.call<ContractDto>("POST", "/contracts/$id/cancel", bruno.token)

        compose.onNodeWithText("Finalizar e Assinar").performClick()

        awaitToast("Este contrato não aceita mais assinaturas.")
        compose.onNodeWithText("Finalizar e Assinar").assertIsEnabled()
    }

    /**
     * With a domain reservation, bruno as debtor sees only the proof upload, and ana as creditor
     * sees only the receipt confirmation. Confirming settles the instalment, and releasing the
     * reservation marks the contract Quitado.
     */
    @Test
    fun debtorUploadsAProofAndCreditorSettlesItThenReleasesTheReservation() {
        val id = newContract(hasDomainReservation = true)
        activate(id)
        openAs(bruno.token)
        compose.onAllNodes(hasText("Confirmar recebimento")).assertCountEquals(0)
        compose.awaitText("Enviar comprovante").performScrollTo().performClick()
        compose.onNodeWithText("Galeria").performClick()
        compose.answerGallery()
        compose.onNodeWithText("Observação (opcional)").performTextInput("Pago via Pix")
        // Waits until an enabled Enviar exists instead of clicking as soon as the gallery has
        // answered.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Enviar") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Enviar").performClick()
        awaitToast("Comprovante anexado")
        compose.awaitText("Comprovante Anexado")
        // single() fails unless there is exactly one instalment with exactly one proof, so a
        // duplicate upload also fails here.
        val proof = backend.call<ContractDto>("GET", "/contracts/$id", bruno.token).installments.single().proofs.single()
        assertEquals("Pago via Pix", proof.comments)

        openAs(ana.token)
        compose.onAllNodes(hasText("Enviar comprovante")).assertCountEquals(0)
        compose.awaitText("Confirmar recebimento").performScrollTo().performClick()
        compose.awaitText("Liquidada")
        compose.awaitText("Emitir quitação e liberar reserva").performScrollTo().performClick()
        compose.awaitText("Quitado")
    }

    /**
     * Only bruno signs, through the backend, which gives ana evidence to refuse. An empty reason
     * is turned away with a toast, and a given reason appears in the resend note with her name.
     */
    @Test
    fun aBlankRejectionReasonIsRefusedAndAGivenOneAsksForANewSignature() {
        val id = newContract()
        backend.call<ContractDto>("POST", "/contracts/$id/sign", bruno.token, evidence)
        openAs(ana.token)

        compose.awaitText("Recusar e pedir reenvio").performScrollTo().performClick()
        compose.onNodeWithText("Pedir reenvio").performClick()
        awaitToast("Informe o motivo da recusa.")

        compose.onNodeWithText("Recusar e pedir reenvio").performScrollTo().performClick()
        compose.onNodeWithText("Motivo").performTextInput("Selfie ilegível")
        compose.onNodeWithText("Pedir reenvio").performClick()
        compose.awaitText("Reenvio solicitado por Ana Souza: Selfie ilegível")
    }

    /**
     * ana's Pix key is stored before the contract exists. bruno then copies the instalment's Pix
     * code from the screen, and the clipboard text is checked for key, amount, name and trailing
     * checksum.
     */
    @Test
    fun thePixCodeOfAnInstalmentCarriesItsAmountAndAValidCrc() {
        backend.call<UserDto>("PUT", "/users/me/pix", ana.token, backend.body(UpdatePixKeyRequestDto("ana@example.com", "EMAIL")))
        val id = newContract()
        activate(id)
        openAs(bruno.token)

        compose.awaitText("Copiar código Pix").performScrollTo().performClick()
        awaitToast("Código Pix copiado!")

        val clipboard = compose.activity.getSystemService(ClipboardManager::class.java)
        val code = clipboard!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(code, code.contains("0115ana@example.com") && code.contains("54071500.00") && code.contains("5909ANA SOUZA"))
        // The last four characters must be the uppercase hex CRC of everything before them. crc16
        // starts at 0xFFFF and XORs each UTF-8 byte into the high byte. It then shifts left eight
        // times, XORing 0x1021 whenever bit 15 was set, and keeps 16 bits.
        assertEquals(crc16(code.dropLast(4)), code.takeLast(4))
    }

    // CRC16-CCITT-FALSE, as the BR Code specification asks.
    private fun crc16(text: String) = text.toByteArray().fold(0xFFFF) { acc, byte ->
        (0 until 8).fold(acc xor ((byte.toInt() and 0xFF) shl 8)) { crc, _ ->
            if (crc and 0x8000 != 0) ((crc shl 1) xor 0x1021) and 0xFFFF else (crc shl 1) and 0xFFFF
        }
    }.let { "%04X".format(it) }
}
