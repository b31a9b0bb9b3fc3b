/*
 * Carries a single Boolean, accepted, as a kotlinx-serializable negotiation decision payload.
 */
package com.dalnovo.offers.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NegotiationDecisionRequestDto(
    val accepted: Boolean
)
