/*
 * Covers a buyer reaching a seller's public offer in three ways: a typed search by title or code,
 * a photographed QR code of the share link, and the share link opened as a deep link. The offer is
 * seeded lazily through the backend, so it is created the first time a test reads it, and every
 * test reads it before the offer has to be found. Requesting a negotiation needs a confirmed
 * email. One test verifies the buyer first and then checks the pending status and the seller's
 * notification; another leaves the email unconfirmed and finds the request button disabled.
 */
package com.dalnovo.android.screens

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.dalnovo.android.MainActivity
import com.dalnovo.notifications.data.remote.dto.NotificationListDto
import com.dalnovo.offers.data.remote.dto.CreateSaleOfferRequestDto
import com.dalnovo.offers.data.remote.dto.SaleOfferDto
import com.dalnovo.testing.StandInRule
import com.dalnovo.testing.answerCamera
import com.dalnovo.testing.awaitText
import com.dalnovo.testing.storeSession
import com.dalnovo.testing.verifyEmail
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A text field in a bottom sheet never lets Compose idle under Robolectric once the window is wider
// than 320dp (robolectric/robolectric#8460), so these tests run at that width.
@Config(qualifiers = "w320dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class FindOfferTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() = stopKoin()

    private val ana by lazy { backend.register("Ana Souza", "ana@example.com", "52998224725") }
    private val bruno by lazy { backend.register("Bruno Lima", "bruno@example.com", "11144477735") }

    /** Ana's public offer of an iPhone, seeded as her own app would publish it. */
    private val offer by lazy {
        // Posted by the seller as a public offer with three product images, a 4000.0 total, 1000.0
        // down and three installments.
        backend.call<SaleOfferDto>(
            "POST", "/offers", ana.token,
            backend.body(
                CreateSaleOfferRequestDto(
                    "ELECTRONICS", "iPhone 13 azul", "Sem marcas de uso", productImagesBase64 = List(3) { "/9j/4AAQ" },
                    totalAmount = 4000.0, downPayment = 1000.0, totalInstallments = 3, firstDueDate = "2030-01-10", publicOffer = true,
                )
            ),
        )
    }

    /** Bruno's session, then the dashboard's "Buscar oferta" shortcut, which opens the search sheet. */
    private fun openFindOffer() {
        storeSession(bruno.token)
        compose.awaitText("Buscar oferta").performScrollTo().performClick()
        compose.awaitText("Encontre uma compra segura")
    }

    /**
     * Replaces the text in the sheet's only text field, then sends its IME action to run the
     * search.
     */
    private fun search(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text).also {
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    @Test
    fun aBuyerFindsTheOfferByTitleAndByCodeAndRequestsANegotiation() {
        // Reading the code creates the offer before the sheet opens.
        val code = offer.code
        backend.verifyEmail(bruno)
        openFindOffer()
        // A lowercase query finds a mixed-case title, so the search ignores case.
        search("iphone")
        compose.awaitText("iPhone 13 azul")
        search(code)
        compose.awaitText("Código: $code")

        // The result list is the scroll container that holds the found offer; it is scrolled until
        // the request button exists in view.
        compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("Código: $code")))
            .performScrollToNode(hasText("Solicitar negociação"))
        compose.onNodeWithText("Solicitar negociação").performClick()
        // The sheet closes onto the Negociações tab, where the request waits for the seller.
        compose.awaitText("Solicitação enviada")

        // The public offer endpoint shows that the request left the offer pending.
        assertEquals("NEGOTIATION_PENDING", backend.call<SaleOfferDto>("GET", "/offers/public/${offer.code}", bruno.token).status)
        // single() requires exactly one notification for the seller, and it must point at this
        // offer.
        val note = backend.call<NotificationListDto>("GET", "/notifications", ana.token).notifications.single()
        assertEquals("NEGOTIATION_REQUEST" to offer.id, note.actionType to note.actionId)
    }

    @Test
    fun aPhotoOfTheOffersQrCodeOpensTheOffer() {
        openFindOffer()
        compose.onNodeWithContentDescription("Tirar foto do QR").performClick()
        // The screen asks for the camera first; the user allows it, as the system's dialog would report.
        val asked = shadowOf(compose.activity).lastRequestedPermission
        // Granting first makes later permission checks agree with the result delivered next.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        // The result is delivered on the UI thread, where the activity's callbacks run.
        compose.runOnUiThread {
            compose.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        // Reading the share link creates the offer here, and its QR image then answers the camera
        // request.
        compose.answerCamera(qrCode(offer.shareLink))

        compose.awaitText("Código: ${offer.code}")
        compose.awaitText("iPhone 13 azul")
    }

    @Test
    fun anOfferLinkOpensTheAppOnTheOfferAndAnUnverifiedEmailBlocksTheRequest() {
        storeSession(bruno.token)
        // Resolved through the manifest's intent filters, as the system would for a tapped link.
        ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.parse(offer.shareLink)).setPackage(compose.activity.packageName)).use {
            compose.awaitText("Código: ${offer.code}")
            compose.awaitText("E-mail ainda não confirmado")
            // While the email is unconfirmed, the request button is present but disabled.
            compose.onNodeWithText("Solicitar negociação").performScrollTo().assertIsNotEnabled()
        }
    }

    private fun qrCode(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // The index maps row by row, with x = it % 240 and y = it / 240, so it = 241 is pixel (1,
        // 1); set modules become opaque black and the rest become -1, which is opaque white.
        val pixels = IntArray(240 * 240) { if (matrix[it % 240, it / 240]) 0xFF000000.toInt() else -1 }
        return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888)
    }
}
