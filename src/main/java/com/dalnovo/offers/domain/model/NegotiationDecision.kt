/*
 * Holds the result of a negotiation decision, with an optional contract id.
 */
package com.dalnovo.offers.domain.model

data class NegotiationDecision(
    val accepted: Boolean,
    val contractId: String? = null
)
