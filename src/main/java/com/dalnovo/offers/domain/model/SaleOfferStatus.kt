/*
 * Lists the six states a sale offer can be in.
 */
package com.dalnovo.offers.domain.model

enum class SaleOfferStatus {
    ACTIVE,
    NEGOTIATION_PENDING,
    RESERVED,
    SOLD,
    CANCELLED,
    EXPIRED
}
