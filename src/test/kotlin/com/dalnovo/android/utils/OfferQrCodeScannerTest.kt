/*
 * Round-trips a QR code: ZXing encodes an offer link into a 240 by 240 matrix, the test paints it
 * into an ARGB bitmap, and OfferQrCodeScanner.scan must read the same link back.
 */
package com.dalnovo.android.utils

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfferQrCodeScannerTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun scanDecodesAQrCodeImage() = runBlocking {
        val matrix = QRCodeWriter().encode("comprasegura://oferta/OF-7K2M", BarcodeFormat.QR_CODE, 240, 240)
        // Row-major order: index i maps to column i % 240 and row i / 240, so index 241 is column
        // 1, row 1. Set modules become opaque black, and the rest become -1, which is opaque white
        // in ARGB.
        val pixels = IntArray(240 * 240) { if (matrix[it % 240, it / 240]) 0xFF000000.toInt() else -1 }

        val code = OfferQrCodeScanner.scan(Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888))

        assertEquals("comprasegura://oferta/OF-7K2M", code)
    }
}
