package com.dalnovo.contracts.domain.model

/**
 * Status da transferência do veículo
 */
enum class VehicleTransferStatus {
    /**
     * Declaration order fixes each value's ordinal, so insert new values carefully.
     */
    NOT_APPLICABLE,
    RESERVATION_ACTIVE,
    RELEASE_PENDING,
    OFFICIAL_TRANSFER_PENDING,
    OFFICIAL_TRANSFER_COMPLETED
}
