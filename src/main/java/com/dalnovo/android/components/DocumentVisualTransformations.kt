package com.dalnovo.android.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

// CPF mask: 000.000.000-00
class CpfVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText =
        maskDigits(text.text.filter { it.isDigit() }.take(11), mapOf(2 to '.', 5 to '.', 8 to '-'))
}

// CNPJ mask: 00.000.000/0000-00
class CnpjVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText =
        maskDigits(text.text.filter { it.isDigit() }.take(14), mapOf(1 to '.', 4 to '.', 7 to '/', 11 to '-'))
}

// A separator is written after digit i only when more digits follow, as CepVisualTransformation does.
private fun maskDigits(raw: String, separatorsAfter: Map<Int, Char>): TransformedText {
    val formatted = buildString {
        raw.forEachIndexed { i, c ->
            append(c)
            if (i < raw.lastIndex) separatorsAfter[i]?.let(::append)
        }
    }
    return TransformedText(AnnotatedString(formatted), createDynamicOffsetMapping(raw, formatted))
}
