/*
 * Checks VehicleDocumentParser.extract on short text samples: plate normalisation for the old and
 * Mercosul formats, a RENAVAM taken only after its label, the manufacture/model year pair, and
 * recognition of the official CRLV-e layout. The second argument is false in every call.
 */
package com.dalnovo.android.utils

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VehicleDocumentParserTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun extractReadsPlatesRenavamYearsAndTheOfficialLayout() {
        // The plate abc-1234 comes back upper-cased with the hyphen removed, as ABC1234.
        val old = VehicleDocumentParser.extract("Placa: abc-1234\nRenavam\n01234567890\nAno Fabricação/Modelo\n2019/2020", false)
        assertEquals("ABC1234", old.plate)
        assertEquals("01234567890", old.renavam)
        assertEquals("2019/2020", old.modelYear)
        assertFalse(old.isOfficialCrlvE)

        val mercosul = VehicleDocumentParser.extract("DETRAN-SP  C R L V - e\nveículo BRA2E19 código 01234567890", false)
        assertEquals("BRA2E19", mercosul.plate)
        // An eleven-digit number without the Renavam label is not taken as one.
        assertNull(mercosul.renavam)
        assertTrue(mercosul.isOfficialCrlvE)

        assertTrue(VehicleDocumentParser.extract("CERTIFICADO DE REGISTRO E LICENCIAMENTO DE VEÍCULO", false).isOfficialCrlvE)
        // The bare abbreviation is not enough. Either the spelled-out title or the spaced CRLV-e
        // mark is required.
        assertFalse(VehicleDocumentParser.extract("CRLV ABC 1234", false).isOfficialCrlvE)
    }
}
