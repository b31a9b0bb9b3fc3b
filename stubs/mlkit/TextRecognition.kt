// Stands in for Google ML Kit's text recognition (ML Kit's AARs carry Android-only native code and
// need Play services): Debian's Tesseract 5 (libtesseract5 + tesseract-ocr-por, which the build
// installs) reads the Bitmap's pixels instead, through JNA and its C API.
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer
import java.io.Closeable

/**
 * Only the whole text is kept here, while ML Kit's Text also splits it into blocks, lines and
 * elements with bounding boxes.
 */
class Text internal constructor(val text: String)

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions) = TextRecognizer(options.language)
}

class TextRecognizer internal constructor(private val language: String) : Closeable {
    fun process(image: InputImage): Task<Text> = Task.of {
        val tess = tesseract
        // A Tesseract handle is not shared between threads, so each call has its own.
        val handle = tess.TessBaseAPICreate()
        try {
            check(tess.TessBaseAPIInit3(handle, null, language) == 0) { "Tesseract has no '$language' data" }
            val width = image.bitmap.width
            val grey = image.argbPixels().let { argb ->
                ByteArray(argb.size) { i ->
                    val p = argb[i]
                    ((299 * (p shr 16 and 0xFF) + 587 * (p shr 8 and 0xFF) + 114 * (p and 0xFF)) / 1000).toByte()
                }
            }
            tess.TessBaseAPISetImage(handle, grey, width, image.bitmap.height, 1, width)
            val utf8 = tess.TessBaseAPIGetUTF8Text(handle) ?: error("Tesseract read nothing")
            try {
                Text(utf8.getString(0, "UTF-8").trim())
            } finally {
                tess.TessDeleteText(utf8)
            }
        } finally {
            tess.TessBaseAPIEnd(handle)
            tess.TessBaseAPIDelete(handle)
        }
    }

    // Each call releases its own Tesseract handle.
    override fun close() {}
}

private val tesseract by lazy { Native.load("tesseract", TesseractApi::class.java) }

@Suppress("FunctionName")
internal interface TesseractApi : Library {
    fun TessBaseAPICreate(): Pointer
    fun TessBaseAPIInit3(handle: Pointer, datapath: String?, language: String): Int
    fun TessBaseAPISetImage(handle: Pointer, data: ByteArray, width: Int, height: Int, bytesPerPixel: Int, bytesPerLine: Int)
    fun TessBaseAPIGetUTF8Text(handle: Pointer): Pointer?
    fun TessDeleteText(text: Pointer)
    fun TessBaseAPIEnd(handle: Pointer)
    fun TessBaseAPIDelete(handle: Pointer)
}
