package com.dalnovo.contracts.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Body for rejecting a counterparty's signature request; the reason is required.
 */
@Serializable
data class RejectCounterpartySignatureRequestDto(val reason: String)
