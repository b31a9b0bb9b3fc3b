/*
 * Reads a QR code from a bitmap with ML Kit and turns the listener-based result into a suspend
 * call that returns the first raw value found, or null.
 */
package com.dalnovo.android.utils

import android.graphics.Bitmap
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object OfferQrCodeScanner {
    suspend fun scan(bitmap: Bitmap): String? {
        val scanner = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()
        )
        return try {
            // Failure resumes with null, so callers cannot tell a failed scan from an image with
            // no readable code.
            suspendCancellableCoroutine { continuation ->
                scanner.process(InputImage.fromBitmap(bitmap, 0))
                    .addOnSuccessListener { codes ->
                        continuation.resume(codes.firstNotNullOfOrNull { it.rawValue })
                    }
                    .addOnFailureListener { continuation.resume(null) }
            }
        } finally {
            // Each call builds its own client, and this closes it even when the coroutine is
            // cancelled.
            scanner.close()
        }
    }
}
