/*
 * Pairs a country's display name with its dial code string.
 */
package com.dalnovo.android.components

internal data class PhoneCountry(
    val name: String,
    val dialCode: String
)
