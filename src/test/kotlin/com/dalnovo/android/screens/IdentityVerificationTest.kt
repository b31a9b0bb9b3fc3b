/*
 * Takes a user through the four-step identity verification sheet, mixing camera and gallery
 * captures, and checks what the backend records. A full submission moves the status to IN_REVIEW,
 * and a correction request from the backend reopens the steps. A submission that lacks a capture
 * is refused on screen and leaves the status at NOT_STARTED. Camera permission is granted up
 * front, and the FileProvider root cache is cleared before each test so that captures resolve
 * against the current test's directories.
 */
package com.dalnovo.android.screens

import android.Manifest
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.content.FileProvider
import com.dalnovo.android.MainActivity
import com.dalnovo.identity.data.remote.dto.IdentityVerificationStatusDto
import com.dalnovo.testing.StandInRule
import com.dalnovo.testing.answerFullSizeCamera
import com.dalnovo.testing.answerGallery
import com.dalnovo.testing.awaitText
import com.dalnovo.testing.storeSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IdentityVerificationTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() = stopKoin()

    /** FileProvider keeps each authority's roots in a static cache, while each test has its own cache dir. */
    @Before fun forgetFileProviderRoots() = FileProvider::class.java.getDeclaredField("sCache").run {
        // The cache is a private static field, so reflection opens it and get(null) reads it
        // without an instance.
        isAccessible = true
        (get(null) as MutableMap<*, *>).clear()
    }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** Opens the sheet from the dashboard, as an unverified user finds it. */
    private fun openSheet(): String {
        val token = backend.register("Ana Souza", "ana@example.com", "52998224725").token
        storeSession(token)
        // Granted before any step, so camera captures never stop for a permission request.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        compose.awaitText("Verificar identidade").performClick()
        // A new account starts with verification not yet begun.
        compose.awaitText("não iniciada")
        return token
    }

    /** The step's picture from the camera or the gallery, then on to the next step. */
    private fun capture(title: String, camera: Boolean, next: String = "Continuar") {
        compose.awaitText(title)
        click(if (camera) "Câmera" else "Galeria")
        // The helper answers the activity that the click launched, with either a full-size photo
        // or a gallery pick.
        if (camera) compose.answerFullSizeCamera() else compose.answerGallery()
        // Waiting for this confirmation ensures the picture is attached before the step moves on.
        compose.awaitText("Foto adicionada")
        click(next)
    }

    private fun status(token: String) = backend.call<IdentityVerificationStatusDto>("GET", "/identity-verifications/me", token).status

    @Test
    fun fourCapturesAreSentAndTheStatusShowsUnderReview() {
        val token = openSheet()
        capture("Frente do documento", camera = true)
        capture("Verso do documento", camera = false)
        capture("Selfie atual", camera = true)
        capture("Comprovante de residência", camera = false, next = "Enviar para análise")

        compose.awaitText("em análise")
        assertEquals("IN_REVIEW", status(token))

        // Reopened after the reviewer's answer, the sheet shows it and the capture steps again.
        click("Fechar")
        // Only the selfie is flagged, yet reopening must restart the sheet at the first step.
        backend.standIn.requestIdentityCorrections("ana@example.com", "Selfie desfocada", listOf("SELFIE"))
        compose.awaitText("Verificar identidade").performClick()
        compose.awaitText("Selfie desfocada")
        compose.awaitText("Etapa 1 de 4")
    }

    @Test
    fun aMissingCaptureShowsTheMessageAndSendsNothing() {
        val token = openSheet()
        capture("Frente do documento", camera = true)
        capture("Verso do documento", camera = false)
        // The selfie step is passed with no capture, and the sheet still lets it continue.
        compose.awaitText("Selfie atual")
        click("Continuar")
        capture("Comprovante de residência", camera = false, next = "Enviar para análise")

        // Sending lists the missing capture, and the unchanged backend status shows that nothing
        // was submitted.
        compose.awaitText("Envie também: selfie.")
        assertEquals("NOT_STARTED", status(token))
    }
}
