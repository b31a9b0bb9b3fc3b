/*
 * Exercises the profile, password, e-mail verification, Pix key and logout paths reached from the
 * Mais tab, checking each change both on screen and through the backend's REST API. Every test
 * registers an account and stores its token before the first screen settles, so MainActivity opens
 * straight onto the dashboard. Helpers then navigate by visible text. Server-side checks go
 * through me, which reads /users/me with the test's token, so a UI action counts as done only once
 * the backend reflects it.
 */
package com.dalnovo.android.screens

import android.Manifest
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.dalnovo.android.MainActivity
import com.dalnovo.auth.data.remote.dto.UserDto
import com.dalnovo.identity.data.remote.dto.IdentityDocumentUploadDto
import com.dalnovo.identity.data.remote.dto.IdentityVerificationStatusDto
import com.dalnovo.identity.data.remote.dto.IdentityVerificationSubmissionDto
import com.dalnovo.testing.StandInRule
import com.dalnovo.testing.answerCamera
import com.dalnovo.testing.answerGallery
import com.dalnovo.testing.awaitText
import com.dalnovo.testing.storeSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A text field in a dialog never lets Compose idle under Robolectric once the window is wider than
// 320dp (robolectric/robolectric#8460), so these tests run at that width.
@Config(qualifiers = "w320dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class MoreMenuFlowTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() = stopKoin()

    private val email = "ana@example.com"

    /**
     * Registers the account and stores its token as the app's session before any screen is
     * awaited, so launch skips login. Returns the token for direct API calls.
     */
    private fun signedIn(): String = backend.register("Ana Souza", email, "52998224725").token.also { storeSession(it) }

    private fun me(token: String) = backend.call<UserDto>("GET", "/users/me", token)

    private fun openMais() {
        compose.awaitText("Negociações")
        // Takes the first node whose text is exactly Mais, because onNodeWithText fails when more
        // than one node matches.
        compose.onAllNodes(hasText("Mais"))[0].performClick()
    }

    private fun openEditProfile() {
        openMais()
        compose.awaitText("Editar perfil").performClick()
        compose.awaitText("Salvar informações")
    }

    /**
     * Scrolls first because the edit form can run past the narrow window. tap is for nodes already
     * on screen.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Waits up to 30 seconds for a node whose text equals the argument, since hasText matches
     * whole strings unless substring is set.
     */
    private fun awaitExact(text: String) = compose.waitUntil(30_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Finds the editable field by its current value or label rather than by position, so a
     * prefilled field is addressed by what it already holds.
     */
    private fun field(text: String) = compose.onNode(hasSetTextAction() and hasText(text))

    @Test
    fun profileChangeIsSavedAndShownAfterReload() {
        val token = signedIn()
        openEditProfile()

        field("Ana Souza").performTextReplacement("Ana Souza Lima")
        click("Escolher da galeria")
        compose.answerGallery()
        compose.awaitText("Nova foto pronta para salvar")
        click("Salvar informações")

        // Polls the server rather than the screen: the save runs asynchronously, and only the
        // server's copy proves the new name arrived.
        compose.waitUntil(30_000) { me(token).fullName == "Ana Souza Lima" }
        assertNotNull(me(token).profilePictureUrl)
        // Closing and relaunching shows the name is read back from the stored session and server,
        // not kept in the old activity's state.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java)
        openMais()
        compose.awaitText("Ana Souza Lima")
    }

    @Test
    fun verifiedUserConfirmsTheReverificationBeforeEmailChangeAndCameraPhoto() {
        val token = signedIn()
        // Submits all four document kinds and has the backend approve them, so the account is
        // identity-verified before the profile is edited.
        val documents = listOf("DOCUMENT_FRONT", "DOCUMENT_BACK", "SELFIE", "ADDRESS_PROOF").map { IdentityDocumentUploadDto(it, "$it.jpg", "/9j/4AAQ") }
        backend.call<IdentityVerificationStatusDto>("POST", "/identity-verifications/me", token, backend.body(IdentityVerificationSubmissionDto(documents)))
        backend.standIn.approveIdentity(email)
        // Granting CAMERA beforehand lets Tirar foto go straight to the camera result with no
        // permission request in between.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        openEditProfile()

        click("Tirar foto")
        compose.answerCamera()
        compose.awaitText("Nova foto pronta para salvar")
        field(email).performTextReplacement("ana.lima@example.com")
        field("Senha atual").performTextInput("Senha@123")
        click("Salvar informações")
        // For a verified account the e-mail change waits behind a confirmation dialog. Until the
        // user continues, the server still holds the old address.
        compose.awaitText("Nova verificação necessária")
        assertEquals(email, me(token).email)
        compose.onNodeWithText("Entendi, continuar").performClick()

        compose.waitUntil(30_000) { me(token).email == "ana.lima@example.com" }
        // Changing the e-mail of a verified account sends its identity status back to PENDING, and
        // the photo taken in the same save is still stored.
        assertEquals("PENDING", me(token).kycStatus)
        assertNotNull(me(token).profilePictureUrl)
    }

    @Test
    fun wrongCurrentPasswordIsRefusedWithTheServersMessage() {
        signedIn()
        openEditProfile()
        click("Alterar senha da conta")

        field("Senha atual").performTextInput("Errada@123")
        field("Nova senha").performTextInput("fraca")
        field("Confirmar nova senha").performTextInput("fraca")
        // Two nodes read exactly Alterar senha. The second one is the submit action.
        compose.onAllNodes(hasText("Alterar senha"))[1].performScrollTo().performClick()
        // With the current password wrong and the new one weak, the strength rule is what is
        // reported. The wrong current password only surfaces once the new password passes.
        compose.awaitText("uma letra maiúscula")

        field("Nova senha").performTextReplacement("Nova@1234")
        field("Confirmar nova senha").performTextReplacement("Nova@1234")
        compose.onAllNodes(hasText("Alterar senha"))[1].performScrollTo().performClick()
        compose.awaitText("Senha atual incorreta.")
        // Logs in with the original password through the API to show the refused change left it in
        // place.
        backend.send("POST", "/auth/login", null, """{"email":"$email","password":"Senha@123"}""")
    }

    @Test
    fun theEmailCodeTheStandInIssuedVerifiesTheEmail() {
        val token = signedIn()
        openEditProfile()
        tap("Confirmação de e-mail pendente")
        tap("Enviar código")
        compose.awaitText("Código enviado para $email")
        // Reads the code the backend recorded for this address. last() takes the newest if several
        // were sent.
        val code = backend.standIn.emailCodes(email).last()

        // Any six digits other than the issued code would do. The two fixed choices guarantee a
        // mismatch even when the issued code is 000000.
        field("Código de verificação").performTextInput(if (code == "000000") "111111" else "000000")
        tap("Confirmar")
        compose.awaitText("Código inválido.")
        field("Código de verificação").performTextReplacement(code)
        tap("Confirmar")

        awaitExact("E-mail confirmado")
        assertTrue(me(token).emailVerified)
    }

    @Test
    fun pixKeyIsSaved() {
        val token = signedIn()
        openMais()
        // While no key exists, the Pix row shows an empty-state text, and clicking it opens the
        // key form.
        compose.awaitText("Nenhuma chave cadastrada").performClick()

        tap("CPF/CNPJ")
        // Choosing CPF/CNPJ fills the key from the account's document number, so nothing is typed.
        // The saved key equals the registered CPF.
        tap("Salvar Chave Pix")

        // Waits for the save button to disappear, meaning the form closed, before the key is
        // looked for on screen.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Salvar Chave Pix")).fetchSemanticsNodes().isEmpty() }
        awaitExact("52998224725")
        assertEquals("52998224725" to "CPF", me(token).let { it.pixKey to it.pixKeyType })
    }

    @Test
    fun logoutReturnsToLoginAndARestartShowsLogin() {
        signedIn()
        openEditProfile()
        click("Sair da conta")
        compose.awaitText("Criar conta")

        // After logout, Back on the login screen finishes the activity, so login is the root and
        // no signed-in screen stays beneath it.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertTrue(compose.activity.isFinishing)
        compose.activityRule.scenario.close()
        // Relaunching must open login again, showing that logout cleared the stored session.
        ActivityScenario.launch(MainActivity::class.java)
        compose.awaitText("Criar conta")
    }
}
