package com.dalnovo.android.utils

import android.graphics.Bitmap
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage

@RunWith(RobolectricTestRunner::class)
class VehicleDocumentParserTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun extractReadsPlatesRenavamYearsAndTheOfficialLayout() {
        val old = VehicleDocumentParser.extract("Placa: abc-1234\nRenavam\n01234567890\nAno Fabricação/Modelo\n2019/2020", false)
        assertEquals("ABC1234", old.plate)
        assertEquals("01234567890", old.renavam)
        assertEquals("2019/2020", old.modelYear)
        assertFalse(old.isOfficialCrlvE)

        val mercosul = VehicleDocumentParser.extract("DETRAN-SP  C R L V - e\nveículo BRA2E19 código 01234567890", false)
        assertEquals("BRA2E19", mercosul.plate)
        assertNull(mercosul.renavam)
        assertTrue(mercosul.isOfficialCrlvE)

        assertTrue(VehicleDocumentParser.extract("CERTIFICADO DE REGISTRO E LICENCIAMENTO DE VEÍCULO", false).isOfficialCrlvE)
        assertFalse(VehicleDocumentParser.extract("CRLV ABC 1234", false).isOfficialCrlvE)
    }

    @Test
    fun parseReadsADocumentImage() = runBlocking {
        val lines = listOf(
            "CERTIFICADO DE REGISTRO E LICENCIAMENTO DE VEÍCULO",
            "PLACA: BRA-2019", "CÓDIGO RENAVAM: 00987654321", "ANO FABRICAÇÃO/MODELO: 2021/2022"
        )
        val image = BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB)
        with(image.createGraphics()) {
            color = Color.WHITE
            fillRect(0, 0, 800, 200)
            color = Color.BLACK
            font = Font(Font.SANS_SERIF, Font.PLAIN, 22)
            lines.forEachIndexed { i, line -> drawString(line, 20, 40 + 44 * i) }
        }
        val pixels = image.getRGB(0, 0, 800, 200, null, 0, 800)

        val document = VehicleDocumentParser.parse(Bitmap.createBitmap(pixels, 800, 200, Bitmap.Config.ARGB_8888))

        assertEquals("BRA2019", document.plate)
        assertEquals("00987654321", document.renavam)
        assertEquals("2021/2022", document.modelYear)
        assertTrue(document.isOfficialCrlvE)
        assertFalse(document.hasQrCode)
    }
}
