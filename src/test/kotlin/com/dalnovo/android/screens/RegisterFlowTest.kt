/*
 * Walks the four-step registration wizard from the login screen to the dashboard, then checks what
 * the server stored for the new account. openRegistration fills step one and continues. Each test
 * then drives the photo, address and password steps, with answerGallery or answerCamera supplying
 * a picture and Robolectric shadows simulating camera availability and permission grants.
 * registeredUser reads the token the app saved in Koin's TokenStorage and asks the backend for
 * /users/me, so assertions are about persisted data, not screen text.
 */
package com.dalnovo.android.screens

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dalnovo.android.MainActivity
import com.dalnovo.auth.data.remote.dto.UserDto
import com.dalnovo.core.network.TokenStorage
import com.dalnovo.testing.StandInRule
import com.dalnovo.testing.answerCamera
import com.dalnovo.testing.answerGallery
import com.dalnovo.testing.awaitText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterFlowTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() = stopKoin()

    /**
     * Replaces rather than appends, so a field can be retyped, or cleared with an empty string.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextReplacement(text)
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun openRegistration(cpf: String) {
        compose.awaitText("Não tem conta? Criar conta")
        tap("Não tem conta? Criar conta")
        compose.awaitText("Etapa 1 de 4")
        type("Nome completo *", "Carla Mendes")
        type("CPF", cpf)
        type("E-mail *", "carla@example.com")
        // Typed into the empty field. With the default +55 country it is stored as 5511987654321.
        compose.onNodeWithText("Telefone / WhatsApp").performScrollTo().performTextInput("11987654321")
        tap("Continuar")
    }

    /** The account the app now holds a session for, as the server knows it. */
    private fun registeredUser(): UserDto {
        // Waiting for the dashboard ensures registration finished and the session was saved before
        // storage is read.
        compose.awaitText("Negociações")
        val storage = GlobalContext.get().get<TokenStorage>()
        // checkNotNull fails the test if the app reached the dashboard without a saved token.
        val token = checkNotNull(runBlocking { storage.getToken() })
        // The current user's JSON must be cached alongside the token.
        assertNotNull(runBlocking { storage.getCurrentUserJson() })
        return backend.call("GET", "/users/me", token)
    }

    @Test
    fun registersInFourStepsWithAGalleryPhotoAndTheCepLookupAndLandsOnTheDashboard() {
        openRegistration("52998224725")

        compose.awaitText("Etapa 2 de 4")
        tap("Escolher da galeria")
        compose.answerGallery()
        compose.awaitText("Foto adicionada")
        tap("Continuar")

        compose.awaitText("Etapa 3 de 4")
        type("CEP", "01001000")
        // Entering the CEP triggers an address lookup. The street name appearing shows the fields
        // were filled from it.
        compose.awaitText("Praça da Sé")
        type("Número *", "100")
        tap("Continuar")

        compose.awaitText("Etapa 4 de 4")
        type("Senha *", "Senha@123")
        type("Confirmar senha *", "Senha@123")
        tap("Criar conta e acessar")

        val user = registeredUser()
        assertEquals("Carla Mendes" to "52998224725", user.fullName to user.documentNumber)
        assertEquals("5511987654321", user.phone)
        // The address is assembled as street, number, district, city - UF, then the CEP with a
        // hyphen after five digits, so 01001000 becomes 01001-000.
        assertEquals("Praça da Sé, nº 100, Sé, São Paulo - SP, CEP 01001-000", user.address)
        assertNotNull(user.profilePictureUrl)
        // Back from the dashboard leaves the app: neither the registration nor the login under it is kept.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun eachStepBlocksUntilItsRuleHoldsAndAnUnknownCepLeavesTheAddressToTheUser() {
        openRegistration("52998224700")
        // The entered CPF fails validation, so the wizard stays on step one and shows the error.
        compose.awaitText("Informe um CPF válido.")
        type("CPF", "11144477735")
        // No phone after all: a country picked with the number blank leaves it blank.
        type("Telefone / WhatsApp", "")
        tap("+55")
        compose.onNodeWithText("Argentina").performClick()
        tap("Continuar")

        compose.awaitText("Etapa 2 de 4")
        tap("Continuar")
        compose.awaitText("Adicione a foto de perfil obrigatória.")
        // No camera and no app to take the picture: the step says so instead of crashing.
        shadowOf(compose.activity.application).checkActivities(true)
        tap("Tirar nova foto")
        compose.awaitText("Não foi possível abrir a câmera.")
        // checkActivities(true) makes Robolectric reject intents that no activity resolves, which
        // is how the missing camera app is simulated. Switching it off restores the default for
        // the rest of the test.
        shadowOf(compose.activity.application).checkActivities(false)
        // A device with a camera: the app asks for the permission, the user grants it, then takes the photo.
        shadowOf(compose.activity.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        tap("Tirar nova foto")
        // Lets the click's permission request reach the activity before it is read.
        compose.waitForIdle()
        val request = checkNotNull(shadowOf(compose.activity).lastRequestedPermission)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        // Calling onRequestPermissionsResult with GRANTED replays the system dialog's answer. The
        // app then opens the camera, which answerCamera fulfils.
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        compose.answerCamera()
        compose.awaitText("Foto adicionada")
        tap("Continuar")

        compose.awaitText("Etapa 3 de 4")
        type("CEP", "99999999")
        // An unknown CEP must leave the address empty for the user to fill in, show no toast, and
        // keep the Buscar button available.
        compose.waitForIdle()
        compose.awaitText("Buscar")
        assertEquals(0, ShadowToast.shownToastCount())
        tap("Continuar")
        compose.awaitText("Preencha Rua, Número, Cidade e UF para continuar.")
        type("Rua / Logradouro / Avenida *", "Rua das Flores")
        type("Número *", "12")
        type("Cidade *", "Campinas")
        // A lower-case UF is accepted and stored upper-cased, so sp appears as SP in the address.
        type("UF *", "sp")
        tap("Continuar")

        compose.awaitText("Etapa 4 de 4")
        type("Senha *", "senha123")
        type("Confirmar senha *", "senha123")
        tap("Criar conta e acessar")
        // The password checks run in order: strength first, then whether the confirmation matches.
        // senha123 fails strength, so the mismatch message only appears after a strong password is
        // typed.
        compose.awaitText("Sua senha ainda não atende aos requisitos.")
        type("Senha *", "Senha@123")
        tap("Criar conta e acessar")
        compose.awaitText("As senhas não conferem.")
        type("Confirmar senha *", "Senha@123")
        tap("Criar conta e acessar")

        val user = registeredUser()
        // No district was entered, so that part is left out: street, number, city - UF, CEP
        // 99999-999.
        assertEquals("Rua das Flores, nº 12, Campinas - SP, CEP 99999-999", user.address)
        // A blank phone stays blank even though another country was picked, and is stored as an
        // empty string.
        assertEquals("", user.phone)
        assertNotNull(user.profilePictureUrl)
    }
}
