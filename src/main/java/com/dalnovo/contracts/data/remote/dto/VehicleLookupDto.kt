/*
 * Carries one vehicle lookup result for kotlinx.serialization to encode or decode.
 */
package com.dalnovo.contracts.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the input decode to these defaults instead of
 * failing.
 */
@Serializable
data class VehicleLookupDto(
    val found: Boolean = false,
    val plate: String = "",
    val brand: String? = null,
    val model: String? = null,
    val modelYear: String? = null,
    val color: String? = null,
    val chassi: String? = null,
    val source: String = "MOCK"
)
