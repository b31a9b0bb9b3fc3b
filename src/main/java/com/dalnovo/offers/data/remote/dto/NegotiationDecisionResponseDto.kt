/*
 * Serializable result whose accepted defaults to false and contractId to null when omitted.
 */
package com.dalnovo.offers.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NegotiationDecisionResponseDto(
    val accepted: Boolean = false,
    val contractId: String? = null
)
