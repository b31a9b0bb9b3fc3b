/*
 * Carries one plate lookup's outcome; vehicle details stay null unless set, and source defaults to
 * "MOCK".
 */
package com.dalnovo.contracts.domain.model

data class VehicleLookupResult(
    val found: Boolean,
    val plate: String,
    val brand: String? = null,
    val model: String? = null,
    val modelYear: String? = null,
    val color: String? = null,
    val chassi: String? = null,
    val source: String = "MOCK"
)
