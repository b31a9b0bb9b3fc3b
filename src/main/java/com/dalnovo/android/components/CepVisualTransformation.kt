/*
 * Masks typed input as a postal code on display only. Non-digits are dropped, at most eight digits
 * are kept, and a hyphen is inserted after the fifth digit once a sixth exists.
 */
package com.dalnovo.android.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

// Brazilian CEP mask: 12345-678
class CepVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text.filter { it.isDigit() }.take(8)
        // Empty or digit-free input shows nothing.
        if (raw.isEmpty()) return TransformedText(AnnotatedString(""), createDynamicOffsetMapping(raw, ""))
        val sb = StringBuilder()
        raw.forEachIndexed { i, c ->
            sb.append(c)
            // "12345" stays as it is with no trailing hyphen, while "123456" becomes "12345-6".
            if (i == 4 && i < raw.lastIndex) sb.append('-')
        }
        val formatted = sb.toString()
        return TransformedText(AnnotatedString(formatted), createDynamicOffsetMapping(raw, formatted))
    }
}
