/*
 * Serializable description of a contract's asset, flat across every asset kind. Vehicle,
 * electronics, property and loan fields sit side by side with a shared title, description and
 * image. Every field is nullable with a null default, so a payload may carry only the fields for
 * its kind and still decode.
 */
package com.dalnovo.contracts.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AssetDetailsDto(
    val assetTitle: String? = null,
    val description: String? = null,
    val vehiclePlate: String? = null,
    val vehicleBrand: String? = null,
    val vehicleModel: String? = null,
    val vehicleYear: String? = null,
    val vehicleMileage: String? = null,
    val vehicleColor: String? = null,
    val vehicleChassi: String? = null,
    val vehicleRenavam: String? = null,
    val electronicsImei: String? = null,
    val electronicsImei2: String? = null,
    val electronicsSerial: String? = null,
    val electronicsBrandModel: String? = null,
    val electronicsColor: String? = null,
    val electronicsStorage: String? = null,
    val loanPurpose: String? = null,
    val loanTransferMethod: String? = null,
    val propertyMatricula: String? = null,
    val propertyRegistryCri: String? = null,
    val propertyIptu: String? = null,
    val propertyAddress: String? = null,
    val propertyArea: String? = null,
    val productImageUrl: String? = null,
    val customAttributesJson: String? = null
)
