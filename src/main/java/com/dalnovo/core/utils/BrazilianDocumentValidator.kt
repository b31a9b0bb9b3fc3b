/*
 * Validates CPF and CNPJ numbers by recomputing their two check digits from weighted sums modulo
 * 11 in checkDigit.
 */
package com.dalnovo.core.utils

/**
 * Check digits of CPF and CNPJ (mod 11). Masks are ignored; repeated digits such as
 * 111.111.111-11 pass the arithmetic but are not valid documents.
 */
object BrazilianDocumentValidator {

    fun isValidCpf(value: String): Boolean {
        val digits = value.filter(Char::isDigit).map { it - '0' }
        if (digits.size != 11 || digits.distinct().size == 1) return false
        // Example with 52998224725: weights 10..2 on 529982247 sum to 295, and 295 % 11 = 9, so
        // the digit is 11 - 9 = 2. The first ten digits with weights 11..2 sum to 347, and 347 %
        // 11 = 6, so the digit is 5, and the number is valid.
        return checkDigit(digits.take(9), (10 downTo 2).toList()) == digits[9] &&
            checkDigit(digits.take(10), (11 downTo 2).toList()) == digits[10]
    }

    fun isValidCnpj(value: String): Boolean {
        val digits = value.filter(Char::isDigit).map { it - '0' }
        if (digits.size != 14 || digits.distinct().size == 1) return false
        val weights = listOf(6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2)
        // The first digit uses the weights without the leading 6, twelve weights for twelve
        // digits; the second digit uses all thirteen.
        return checkDigit(digits.take(12), weights.drop(1)) == digits[12] &&
            checkDigit(digits.take(13), weights) == digits[13]
    }

    private fun checkDigit(digits: List<Int>, weights: List<Int>): Int {
        val rest = digits.zip(weights).sumOf { (d, w) -> d * w } % 11
        // A rest of 0 or 1 maps to 0, because 11 - rest would not be a single digit.
        return if (rest < 2) 0 else 11 - rest
    }
}
