// Stands in for Google ML Kit's Latin text recognizer options (ML Kit's AARs carry Android-only
// native code and need Play services): they name the Tesseract model stubs/mlkit reads with.
package com.google.mlkit.vision.text.latin

/**
 * ML Kit's Latin DEFAULT_OPTIONS names no language, but here it fixes Tesseract's Portuguese
 * model.
 */
class TextRecognizerOptions private constructor(internal val language: String) {
    companion object {
        // Portuguese: Latin script plus the accents of Brazilian vehicle documents.
        @JvmField
        val DEFAULT_OPTIONS = TextRecognizerOptions("por")
    }
}
