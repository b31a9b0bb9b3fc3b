package com.dalnovo.contracts.presentation.wizard

import com.dalnovo.auth.domain.model.User

/**
 * The derived values below are getters, so they are recomputed from the current fields on every
 * read and are never stored in copies.
 */
data class CreateContractWizardUiState(
    val currentStep: Int = 0,

    // ── Tipo do Domínio ──────────────────────────────────────────────────────
    val assetType: String = "VEHICLE", // VEHICLE, REAL_ESTATE, ELECTRONICS, MONEY_LOAN
    val hasDomainReservation: Boolean = true,

    // ── Detalhes Universais do Ativo/Bem ─────────────────────────────────────
    val totalAmount: Double = 15000.0, // Valor Total
    val totalAmountInput: String = "15000.00",
    val assetTitle: String = "",
    val assetDescription: String = "",

    // Vehicle Details
    val vehiclePlate: String = "",
    val vehicleBrand: String = "",
    val vehicleModel: String = "",
    val vehicleYear: String = "",
    val vehicleColor: String = "",
    val vehicleChassi: String = "",
    val vehicleRenavam: String = "",
    val isLookingUpPlate: Boolean = false,
    val plateLookupMessage: String? = null,

    // Electronics Details
    val electronicsImei: String = "",
    val electronicsImei2: String = "",
    val electronicsSerial: String = "",
    val electronicsBrandModel: String = "",
    val electronicsColor: String = "",
    val electronicsStorage: String = "",

    // Real Estate Details
    val propertyMatricula: String = "",
    val propertyRegistryCri: String = "",
    val propertyIptu: String = "",
    val propertyAddress: String = "",
    val propertyArea: String = "",

    // Loan Details
    val loanPurpose: String = "",
    val loanTransferMethod: String = "PIX",

    // ── Partes Envolvidas ────────────────────────────────────────────────────
    val creatorIsCreditor: Boolean = true,
    val selectedCounterParty: User? = null,
    val userSearchQuery: String = "",
    val userSearchResults: List<User> = emptyList(),
    val isSearchingUsers: Boolean = false,

    // ── Configurações e Amortização ──────────────────────────────────────────
    val paymentFrequency: String = "MENSAL", // SEMANAL, MENSAL, ANUAL, PERSONALIZADO
    val downPayment: Double = 3000.0,       // Entrada (À Vista)
    val downPaymentInput: String = "3000.00",
    val totalInstallments: Int = 12,        // Quantidade Total de Parcelas (Financiadas)
    val installmentsInput: String = "12",

    // Multa por atraso (%)
    val lateFinePercentage: Double = 2.0,
    val lateFineInput: String = "2.00",

    val firstDueDate: String = "",
    val customDueDates: List<String> = emptyList(), // Armazena vencimentos custom de parcelas
    val platformFee: Double = 39.9,         // Taxa de Plataforma ($)
    
    // Resume state/status
    val isLoading: Boolean = false,
    val errorMessage: String? = null
) {
    // Only a strictly greater down payment is flagged, so an entry equal to the total is accepted
    // and leaves nothing financed.
    val downPaymentError: String?
        get() = if (downPayment > totalAmount) "A entrada não pode ser maior que o valor total." else null

    val isDownPaymentValid: Boolean
        get() = downPaymentError == null

    // A down payment above the total is clamped to 0 instead of going negative. With the defaults,
    // 15000.0 - 3000.0 = 12000.0.
    val financedAmount: Double
        get() = (totalAmount - downPayment).coerceAtLeast(0.0)

    // Zero or negative installment counts give 0.0, so the Double division never yields Infinity
    // or NaN. With the defaults, 12000.0 / 12 = 1000.0 per installment.
    val installmentValue: Double
        get() = if (totalInstallments > 0) financedAmount / totalInstallments else 0.0

    // MENSAL and any unrecognised frequency both fall through to "/mês".
    val paymentFrequencySuffix: String
        get() = when (paymentFrequency) {
            "SEMANAL" -> "/sem"
            "ANUAL" -> "/ano"
            "PERSONALIZADO" -> "/parc"
            else -> "/mês"
        }

    // A typed assetTitle wins. Otherwise the four listed types compose a name from their fields,
    // or take the type's generic name while those fields are blank; other types use "Venda
    // Particular".
    val productName: String
        get() = assetTitle.trim().ifBlank { when (assetType) {
            "VEHICLE" -> "${vehicleBrand} ${vehicleModel} ($vehiclePlate)".trim().takeIf { "$vehicleBrand$vehicleModel$vehiclePlate".isNotBlank() } ?: "Veículo Automotor"
            "ELECTRONICS" -> "${electronicsBrandModel} (${electronicsStorage})".trim().takeIf { "$electronicsBrandModel$electronicsStorage".isNotBlank() } ?: "Equipamento Eletrônico"
            "REAL_ESTATE" -> "Imóvel Matrícula $propertyMatricula ($propertyAddress)".trim().takeIf { "$propertyMatricula$propertyAddress".isNotBlank() } ?: "Bem Imóvel"
            "MONEY_LOAN" -> "Empréstimo Mútuo Particular ($loanPurpose)".trim().takeIf { loanPurpose.isNotBlank() } ?: "Mútuo Financeiro"
            else -> assetTitle.ifBlank { "Venda Particular" }
        } }
}
