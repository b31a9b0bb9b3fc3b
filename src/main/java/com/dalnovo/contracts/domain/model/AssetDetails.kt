package com.dalnovo.contracts.domain.model

/**
 * Detalhes de um ativo. Todos os campos, exceto o título, são opcionais,
 * pois cada tipo de ativo preenche apenas os seus.
 *
 * Convenção: campos com prefixo identificam o tipo do ativo.
 */
data class AssetDetails(
    // ── Identificação (presente em todos os tipos) ────────────────────────────
    val assetTitle: String = "",
    val description: String? = null,

    // ── Veículo ───────────────────────────────────────────────────────────────
    val vehiclePlate: String? = null,
    val vehicleBrand: String? = null,
    val vehicleModel: String? = null,
    val vehicleYear: String? = null,
    val vehicleMileage: String? = null,
    val vehicleColor: String? = null,
    val vehicleChassi: String? = null,
    val vehicleRenavam: String? = null,

    // ── Equipamento eletrônico ────────────────────────────────────────────────
    val electronicsImei: String? = null,
    val electronicsImei2: String? = null,
    val electronicsSerial: String? = null,
    val electronicsBrandModel: String? = null,
    val electronicsColor: String? = null,
    val electronicsStorage: String? = null,

    // ── Empréstimo ────────────────────────────────────────────────────────────
    val loanPurpose: String? = null,
    val loanTransferMethod: String? = null,

    // ── Imóvel ────────────────────────────────────────────────────────────────
    val propertyMatricula: String? = null,
    val propertyRegistryCri: String? = null,
    val propertyIptu: String? = null,
    val propertyAddress: String? = null,
    val propertyArea: String? = null,

    // ── Imagem do produto ─────────────────────────────────────────────────────
    /** URL da foto do produto. */
    val productImageUrl: String? = null,

    // ── Atributos personalizados ──────────────────────────────────────────────
    /** Objeto JSON com atributos personalizados */
    val customAttributesJson: String? = null
)
