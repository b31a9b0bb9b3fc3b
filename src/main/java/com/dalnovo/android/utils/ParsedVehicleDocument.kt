/*
 * Holds the result of reading a vehicle document: two required flags, plus six text fields that
 * stay null unless set.
 */
package com.dalnovo.android.utils

data class ParsedVehicleDocument(
    val isOfficialCrlvE: Boolean,
    val hasQrCode: Boolean,
    val plate: String? = null,
    val brandAndModel: String? = null,
    val modelYear: String? = null,
    val renavam: String? = null,
    val chassi: String? = null,
    val color: String? = null
)
