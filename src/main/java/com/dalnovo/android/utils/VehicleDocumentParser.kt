/*
 * Reads a Brazilian vehicle document from a bitmap using ML Kit. parse runs on-device Latin text
 * recognition and then a QR-only barcode scan on the same image, and passes the text and a
 * QR-found flag to extract. extract upper-cases the text, maps accented letters to plain ones and
 * splits it into trimmed, non-blank lines. It then picks each field from the line with its label
 * or the line after it, and uses whole-text regex fallbacks for plate and chassis. Both ML Kit
 * clients are closed in finally, whether or not recognition throws.
 */
package com.dalnovo.android.utils

import android.graphics.Bitmap
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object VehicleDocumentParser {
    suspend fun parse(bitmap: Bitmap): ParsedVehicleDocument {
        // Rotation 0 treats the bitmap as already upright.
        val image = InputImage.fromBitmap(bitmap, 0)
        val textRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        val qrScanner = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()
        )

        return try {
            // A text recognition failure is rethrown from parse through resumeWithException.
            val rawText = suspendCancellableCoroutine<String> { continuation ->
                textRecognizer.process(image)
                    .addOnSuccessListener { continuation.resume(it.text) }
                    .addOnFailureListener(continuation::resumeWithException)
            }

            // A QR scan failure resolves to false instead of throwing, so the scan can only lower
            // hasQrCode.
            val hasQrCode = suspendCancellableCoroutine<Boolean> { continuation ->
                qrScanner.process(image)
                    .addOnSuccessListener { barcodes -> continuation.resume(barcodes.isNotEmpty()) }
                    .addOnFailureListener { continuation.resume(false) }
            }

            extract(rawText, hasQrCode)
        } finally {
            textRecognizer.close()
            qrScanner.close()
        }
    }

    internal fun extract(rawText: String, hasQrCode: Boolean): ParsedVehicleDocument {
        // Mapping accents lets plain-ASCII labels match, e.g. FABRICAÇÃO becomes FABRICACAO, which
        // contains FABRICA.
        val normalizedText = rawText
            .uppercase()
            .replace('Á', 'A')
            .replace('Ã', 'A')
            .replace('Â', 'A')
            .replace('É', 'E')
            .replace('Ê', 'E')
            .replace('Í', 'I')
            .replace('Ó', 'O')
            .replace('Õ', 'O')
            .replace('Ô', 'O')
            .replace('Ú', 'U')
            .replace('Ç', 'C')
        val lines = normalizedText
            .lines()
            .map(String::trim)
            .filter(String::isNotBlank)
        // The text counts as official if it has all three title words, or a CRLV marker (spaces
        // between letters allowed, optional -E) together with any issuing-body name.
        val isOfficial = (normalizedText.contains("CERTIFICADO") && normalizedText.contains("REGISTRO") && normalizedText.contains("LICENCIAMENTO")) ||
            (normalizedText.contains(Regex("C\\s*R\\s*L\\s*V(?:\\s*-?\\s*E)?")) &&
                listOf("SENATRAN", "DETRAN", "SECRETARIA NACIONAL DE TRANSITO").any(normalizedText::contains))

        // This matches both ABC-1234 and ABC1D23; hyphens and spaces are removed afterwards, so
        // both give 7 characters.
        val plateRegex = Regex("\\b[A-Z]{3}[- ]?[0-9][A-Z0-9][0-9]{2}\\b")
        val renavamRegex = Regex("\\b[0-9]{9,11}\\b")
        // The pattern takes 17 characters and excludes I, O and Q.
        val chassiRegex = Regex("\\b[A-HJ-NPR-Z0-9]{17}\\b")
        // This accepts a single year such as 2019 or a pair such as 2019/2020.
        val yearRegex = Regex("\\b(?:19|20)[0-9]{2}(?:/(?:19|20)[0-9]{2})?\\b")

        val plate = labelledValue(lines, "PLACA", plateRegex)
            ?.replace("-", "")
            ?.replace(" ", "")
            ?: plateRegex.find(normalizedText)?.value?.replace("-", "")?.replace(" ", "")
        // Renavam has no whole-text fallback, so it is null when no RENAVAM line yields a match.
        val renavam = labelledValue(lines, "RENAVAM", renavamRegex)
        val chassi = labelledValue(lines, "CHASSI", chassiRegex) ?: chassiRegex.find(normalizedText)?.value
        val yearIndex = lines.indexOfFirst { it.contains("ANO") && (it.contains("MODELO") || it.contains("FABRICA")) }
        val modelYear = if (yearIndex >= 0) {
            // The year is taken from the label line first, then from the next line.
            yearRegex.find(lines[yearIndex])?.value ?: lines.getOrNull(yearIndex + 1)?.let(yearRegex::find)?.value
        } else {
            null
        }

        val brandIndex = lines.indexOfFirst { it.contains("MARCA") && it.contains("MODELO") }
        val brand = if (brandIndex >= 0) {
            // The text after the first colon is used when it has at least 3 characters, e.g.
            // "MARCA/MODELO: VW/GOL" gives "VW/GOL". Otherwise the whole next line is used.
            lines[brandIndex].substringAfter(':', "").trim().takeIf { it.length >= 3 }
                ?: lines.getOrNull(brandIndex + 1)?.takeIf { it.length >= 3 }
        } else {
            null
        }

        val colorIndex = lines.indexOfFirst { it.contains("COR PREDOMINANTE") }
        val color = if (colorIndex >= 0) {
            // The same colon-or-next-line rule applies here, but the value must be 3 to 30
            // characters long.
            lines[colorIndex].substringAfter(':', "").trim().takeIf { it.length in 3..30 }
                ?: lines.getOrNull(colorIndex + 1)?.takeIf { it.length in 3..30 }
        } else {
            null
        }

        return ParsedVehicleDocument(
            hasQrCode = hasQrCode,
            plate = plate,
            brandAndModel = brand,
            modelYear = modelYear,
            renavam = renavam,
            chassi = chassi,
            color = color,
            isOfficialCrlvE = isOfficial
        )
    }

    // Looks for the value on the labelled line first, then on the line right after it.
    private fun labelledValue(
        lines: List<String>,
        label: String,
        regex: Regex
    ): String? {
        // The return inside the lambda exits labelledValue on the first labelled line that yields
        // a match. If a labelled line and its next line both fail, later labelled lines are still
        // tried.
        lines.forEachIndexed { index, line ->
            if (line.contains(label)) {
                regex.find(line)?.value?.let { return it }
                lines.getOrNull(index + 1)?.let { next ->
                    regex.find(next)?.value?.let { return it }
                }
            }
        }
        return null
    }
}
