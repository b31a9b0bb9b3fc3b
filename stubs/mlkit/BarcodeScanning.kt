// Stands in for Google ML Kit's barcode scanning (ML Kit's AARs carry Android-only native code and
// need Play services): ZXing decodes the QR code from the Bitmap's pixels instead.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import java.io.Closeable

object BarcodeScanning {
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions) = BarcodeScanner(options)
}

class BarcodeScannerOptions private constructor(internal val formats: List<Int>) {
    class Builder {
        private var formats = emptyList<Int>()

        fun setBarcodeFormats(vararg formats: Int) = apply { this.formats = formats.toList() }

        fun build() = BarcodeScannerOptions(formats)
    }
}

class BarcodeScanner internal constructor(private val options: BarcodeScannerOptions) : Closeable {
    fun process(image: InputImage): Task<List<Barcode>> = Task.of {
        val hints = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to options.formats.mapNotNull { ZXING_FORMATS[it] },
            DecodeHintType.TRY_HARDER to true
        )
        val source = RGBLuminanceSource(image.bitmap.width, image.bitmap.height, image.argbPixels())
        try {
            // At most one code comes back per image, since ZXing's decode returns a single result,
            // while ML Kit lists every code it finds.
            listOf(Barcode(MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), hints).text))
        } catch (e: ReaderException) {
            // ML Kit reports an unreadable image as one with no code, not as a failure.
            emptyList()
        }
    }

    // ZXing keeps nothing between calls.
    override fun close() {}

    private companion object {
        /**
         * Only QR code is mapped, so any other ML Kit format a caller sets is dropped and never
         * searched for, unlike ML Kit.
         */
        val ZXING_FORMATS = mapOf(Barcode.FORMAT_QR_CODE to BarcodeFormat.QR_CODE)
    }
}
