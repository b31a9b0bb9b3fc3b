/*
 * Builds a Pix copy-paste string out of nested id-length-value fields. A CRC over the whole
 * payload is appended as the last field.
 */
package com.dalnovo.android.utils

import java.text.Normalizer
import java.util.Locale

object PixCopyPasteGenerator {
    fun code(
        key: String,
        amount: Double,
        merchantName: String,
        reference: String
    ): String? {
        val normalizedKey = key.trim()
        // A blank key or an amount of zero or less yields null instead of a code.
        if (normalizedKey.isEmpty() || amount <= 0.0) return null
        val merchantAccount = field("00", "BR.GOV.BCB.PIX") + field("01", normalizedKey)
        val payload = buildString {
            append(field("00", "01"))
            append(field("26", merchantAccount))
            append(field("52", "0000"))
            append(field("53", "986"))
            // Locale.US forces a dot separator, so 12.5 becomes "12.50".
            append(field("54", String.format(Locale.US, "%.2f", amount)))
            append(field("58", "BR"))
            append(field("59", merchantField(merchantName, "VENDEDOR", 25)))
            append(field("60", "BRASIL"))
            append(field("62", field("05", merchantField(reference, "PARCELA", 25))))
            // The checksum tag and its length are appended before the CRC is computed, so the
            // checksum also covers them.
            append("6304")
        }
        return payload + crc16(payload)
    }

    private fun field(id: String, value: String): String {
        // The length counts UTF-8 bytes, padded to two digits: field("53", "986") gives "5303986".
        val size = value.toByteArray(Charsets.UTF_8).size.toString().padStart(2, '0')
        return "$id$size$value"
    }

    private fun merchantField(value: String, fallback: String, limit: Int): String {
        // Accents are split off and then dropped, and other symbols are removed, so "São João!"
        // becomes "SAO JOAO". A blank result falls back to the default text.
        val normalized = Normalizer.normalize(value.uppercase(Locale("pt", "BR")), Normalizer.Form.NFD)
            .replace("\\p{M}+".toRegex(), "")
            .filter { it.isLetterOrDigit() || it == ' ' }
            .trim()
        return normalized.ifBlank { fallback }.take(limit)
    }

    // CRC16-CCITT (polynomial 0x1021, initial value 0xFFFF) as four uppercase hex digits
    private fun crc16(value: String): String {
        var crc = 0xFFFF
        value.toByteArray(Charsets.UTF_8).forEach { byte ->
            crc = crc xor ((byte.toInt() and 0xFF) shl 8)
            repeat(8) {
                crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1
                crc = crc and 0xFFFF
            }
        }
        // The result is padded so that 0xA3 becomes "00A3".
        return crc.toString(16).uppercase(Locale.ROOT).padStart(4, '0')
    }
}
