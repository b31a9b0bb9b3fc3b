/*
 * Formats money and CPF numbers in Brazilian style; the currency format comes from the pt-BR
 * Locale.
 */
package com.dalnovo.core.utils

import java.text.NumberFormat
import java.util.Locale

object Formatters {
    private val brazil = Locale.forLanguageTag("pt-BR")

    // R$ 1.234,56
    fun formatCurrency(value: Double): String = NumberFormat.getCurrencyInstance(brazil).format(value)

    // 000.000.000-00; anything that is not 11 digits is shown as given.
    fun formatCpf(value: String): String {
        val digits = value.filter(Char::isDigit)
        // 529.982.247-25 and 52998224725 both come out as 529.982.247-25, because non-digits are
        // dropped first.
        if (digits.length != 11) return value
        return "${digits.substring(0, 3)}.${digits.substring(3, 6)}.${digits.substring(6, 9)}-${digits.substring(9)}"
    }
}
