/*
 * Formats typed phone digits for display only, capping input at eleven digits and adding
 * parentheses, a space and a hyphen.
 */
package com.dalnovo.android.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class PhoneVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        // Non-digits are dropped and digits past the eleventh are ignored, so pasted punctuation
        // never reaches the output.
        val digits = text.text.filter { it.isDigit() }.take(11)

        if (digits.isEmpty()) {
            return TransformedText(AnnotatedString(""), createDynamicOffsetMapping(digits, ""))
        }

        // Formats as (XX) XXXX-XXXX or (XX) XXXXX-XXXX depending on the digit count.
        val formatted = buildString {
            digits.forEachIndexed { index, character ->
                if (index == 0) append('(')
                append(character)
                // For 11987654321 this gives (11) 98765-4321; with ten digits the hyphen follows
                // the sixth, giving (11) 9876-5432, and it is added only if another digit follows.
                when {
                    index == 1 && digits.length > 2 -> append(") ")
                    digits.length <= 10 && index == 5 && index < digits.lastIndex -> append('-')
                    digits.length == 11 && index == 6 && index < digits.lastIndex -> append('-')
                }
            }
        }

        return TransformedText(AnnotatedString(formatted), createDynamicOffsetMapping(digits, formatted))
    }
}
