/*
 * Publishes sale offers through the dashboard's bottom sheet, step by step through category,
 * details with photos, payment and review, then reads the stored offer back from the backend.
 * Photos arrive through helpers that answer the gallery or camera activity the app starts. One
 * test gives the camera a rendered document image, so the app's text reading fills in the vehicle
 * fields. payAndPublish ends every flow and returns the user's only offer, so each test must
 * publish exactly one.
 */
package com.dalnovo.android.screens

import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dalnovo.android.MainActivity
import com.dalnovo.offers.data.remote.dto.SaleOfferDto
import com.dalnovo.testing.StandInRule
import com.dalnovo.testing.answerCamera
import com.dalnovo.testing.answerNextActivity
import com.dalnovo.testing.awaitText
import com.dalnovo.testing.imageFile
import com.dalnovo.testing.solidBitmap
import com.dalnovo.testing.storeSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage

// A text field in a bottom sheet never lets Compose idle under Robolectric once the window is wider
// than 320dp (robolectric/robolectric#8460), so these tests run at that width.
@Config(qualifiers = "w320dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class CreateSaleOfferTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() = stopKoin()

    /**
     * Registered on first use, which happens inside a test after the backend rule is already
     * running.
     */
    private val ana by lazy { backend.register("Ana Souza", "ana@example.com", "52998224725") }

    /** Ana's session, then the dashboard's "Vender" shortcut, which opens the sale-offer sheet. */
    private fun openCreateSaleOffer() {
        storeSession(ana.token)
        compose.awaitText("Vender").performScrollTo().performClick()
        compose.awaitText("O que você vai vender?")
    }

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)

    private fun next() = compose.onNodeWithText("Próximo").performClick()

    @Test
    fun anElectronicsOfferWithThreePhotosIsPublished() {
        openCreateSaleOffer()
        compose.onNodeWithText("Eletrônico").performClick()
        next()
        type("Título do anúncio", "iPhone 13 128 GB")
        type("Descrição (até 1000 caracteres)", "Sem marcas de uso, com nota fiscal")
        compose.onNodeWithText("Adicionar da galeria").performScrollTo().performClick()
        // Two different solid colours give two distinct image files.
        val picked = listOf(compose.imageFile(solidBitmap(color = 0xFF112233.toInt())), compose.imageFile(solidBitmap(color = 0xFF445566.toInt())))
        // Both images come back in a single result's clip data, the way a multi-select gallery
        // answers.
        compose.answerNextActivity(Intent().apply { clipData = ClipData.newRawUri(null, picked[0]).apply { addItem(ClipData.Item(picked[1])) } })
        // The counter shows two of the three photos the step requires.
        compose.awaitText("Fotos (2, mínimo 3)")

        next()
        // With only two photos, the step refuses to advance and says why.
        compose.awaitText("adicione ao menos três fotos")
        compose.onNodeWithText("Tirar foto").performScrollTo().performClick()
        compose.answerCamera()
        compose.awaitText("Fotos (3, mínimo 3)")
        next()

        // In 1.500,00 the dot groups thousands and the comma marks decimals, so the stored total
        // is 1500.0.
        val offer = payAndPublish("1.500,00", installments = "3")
        assertEquals("iPhone 13 128 GB", offer.title)
        assertEquals("ELECTRONICS", offer.assetType)
        assertEquals(1500.0, offer.totalAmount, 0.0)
        assertEquals(3, offer.totalInstallments)
        assertEquals(3, offer.imageUrls.size)
    }

    @Test
    fun aVehicleDocumentPhotoFillsPlateRenavamAndYearAndTheOfferCarriesThem() {
        openCreateSaleOffer()
        // No category is tapped here; the flow goes on with the sheet's preselection, and the
        // vehicle fields that follow show that this is the vehicle category.
        next()
        compose.onNodeWithText("Câmera").performScrollTo().performClick()
        compose.answerCamera(documentImage("CERTIFICADO DE REGISTRO E LICENCIAMENTO DE VEÍCULO", "PLACA: BRA-2019", "CÓDIGO RENAVAM: 00987654321", "ANO FABRICAÇÃO/MODELO: 2021/2022"))

        // Reading text from the captured image can be slow, hence the 60 s limit.
        compose.awaitText("CRLV-e oficial reconhecido", 60_000)
        // The plate appears without the hyphen the document image has.
        compose.awaitText("BRA2019")
        compose.awaitText("00987654321")
        compose.awaitText("2021/2022")

        type("Título do anúncio", "Fiat Uno 2015")
        type("Descrição (até 1000 caracteres)", "Único dono")
        // Three camera shots reach the photo minimum.
        repeat(3) {
            compose.onNodeWithText("Tirar foto").performScrollTo().performClick()
            compose.answerCamera()
        }
        next()
        val offer = payAndPublish("30000", installments = "1")
        // An offer whose vehicle data came from the read document is stored as DOCUMENT_READ, with
        // the three values as specification lines.
        assertEquals("DOCUMENT_READ", offer.vehicleVerificationStatus)
        assertEquals(listOf("Placa: BRA2019", "Renavam: 00987654321", "Ano/Modelo: 2021/2022"), offer.specifications?.lines())
    }

    /** The payment step's amounts and first due date, then the review's "Publicar"; the sheet closes. */
    private fun payAndPublish(total: String, installments: String): SaleOfferDto {
        type("Valor total (R$)", total)
        // This field's text is replaced rather than appended to, unlike the other fields.
        compose.onNodeWithText("Número de parcelas").performScrollTo().performTextReplacement(installments)
        type("Primeiro vencimento", "2030-01-10")
        next()
        compose.awaitText("Revise e publique")
        compose.onNodeWithText("Publicar").performClick()
        // The review text disappearing means the sheet closed after publishing.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Revise e publique")).fetchSemanticsNodes().isEmpty() }
        // single() requires that the flow published exactly one offer for this user.
        return backend.call<List<SaleOfferDto>>("GET", "/offers/mine", ana.token).single()
    }

    /** A photo of a document's lines, black on white. */
    private fun documentImage(vararg lines: String): Bitmap {
        // Drawn with java.awt on the JVM: an opaque 800 by 200 pixel image filled white.
        val image = BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB)
        with(image.createGraphics()) {
            color = Color.WHITE
            fillRect(0, 0, 800, 200)
            color = Color.BLACK
            font = Font(Font.SANS_SERIF, Font.PLAIN, 22)
            // The baselines fall at 40, 84, 128 and 172, so four lines of 22-point text fit inside
            // the 200-pixel height.
            lines.forEachIndexed { i, line -> drawString(line, 20, 40 + 44 * i) }
        }
        // getRGB returns ARGB ints row by row with a scan size of 800, the layout
        // Bitmap.createBitmap reads for an 800-pixel-wide bitmap.
        return Bitmap.createBitmap(image.getRGB(0, 0, 800, 200, null, 0, 800), 800, 200, Bitmap.Config.ARGB_8888)
    }
}
