// Stands in for Google ML Kit's Barcode (ML Kit's AARs carry Android-only native code and need
// Play services): a code that ZXing decoded in stubs/mlkit's BarcodeScanner.
package com.google.mlkit.vision.barcode.common

/**
 * Only rawValue is kept here, while ML Kit's Barcode also gives the format, display value and
 * bounding box.
 */
class Barcode internal constructor(val rawValue: String?) {
    companion object {
        const val FORMAT_QR_CODE = 256
    }
}
