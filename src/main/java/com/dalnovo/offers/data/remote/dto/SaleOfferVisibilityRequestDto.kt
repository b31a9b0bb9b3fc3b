/*
 * Serializable body holding one publicOffer flag under that key.
 */
package com.dalnovo.offers.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Without a default, decoding fails when publicOffer is absent.
 */
@Serializable
data class SaleOfferVisibilityRequestDto(
    val publicOffer: Boolean,
)
