/*
 * Lists every input the contract creation wizard can receive: step navigation, asset type and
 * amounts, per-kind asset fields, party choice and payment terms. The per-kind groups mirror the
 * asset fields of AssetDetailsDto, one event per field. Amounts, instalment count and fine arrive
 * as unparsed input strings, so turning them into numbers, and rejecting text that is not a
 * number, falls to whoever handles the event.
 */
package com.dalnovo.contracts.presentation.wizard

import com.dalnovo.auth.domain.model.User

sealed interface CreateContractWizardEvent {
    /**
     * StepChanged jumps to a given step number, while NextStep and PreviousStep move relative to
     * the current step.
     */
    data class StepChanged(val step: Int) : CreateContractWizardEvent
    data object NextStep : CreateContractWizardEvent
    data object PreviousStep : CreateContractWizardEvent

    data class AssetTypeChanged(val type: String) : CreateContractWizardEvent
    data class HasDomainReservationChanged(val value: Boolean) : CreateContractWizardEvent
    data class TotalAmountChanged(val input: String) : CreateContractWizardEvent
    data class AssetTitleChanged(val value: String) : CreateContractWizardEvent
    data class AssetDescChanged(val value: String) : CreateContractWizardEvent

    data class VehiclePlateChanged(val value: String) : CreateContractWizardEvent
    data class VehicleBrandChanged(val value: String) : CreateContractWizardEvent
    data class VehicleModelChanged(val value: String) : CreateContractWizardEvent
    data class VehicleYearChanged(val value: String) : CreateContractWizardEvent
    data class VehicleColorChanged(val value: String) : CreateContractWizardEvent
    data class VehicleChassiChanged(val value: String) : CreateContractWizardEvent
    data class VehicleRenavamChanged(val value: String) : CreateContractWizardEvent
    /**
     * Carries no plate of its own; it only asks for a lookup, separate from typing the plate.
     */
    data object LookupPlate : CreateContractWizardEvent

    data class ElectronicsBrandModelChanged(val value: String) : CreateContractWizardEvent
    data class ElectronicsImeiChanged(val value: String) : CreateContractWizardEvent
    data class ElectronicsImei2Changed(val value: String) : CreateContractWizardEvent
    data class ElectronicsSerialChanged(val value: String) : CreateContractWizardEvent
    data class ElectronicsColorChanged(val value: String) : CreateContractWizardEvent
    data class ElectronicsStorageChanged(val value: String) : CreateContractWizardEvent

    data class PropertyMatriculaChanged(val value: String) : CreateContractWizardEvent
    data class PropertyRegistryCriChanged(val value: String) : CreateContractWizardEvent
    data class PropertyIptuChanged(val value: String) : CreateContractWizardEvent
    data class PropertyAddressChanged(val value: String) : CreateContractWizardEvent
    data class PropertyAreaChanged(val value: String) : CreateContractWizardEvent

    data class LoanPurposeChanged(val value: String) : CreateContractWizardEvent
    data class LoanTransferMethodChanged(val value: String) : CreateContractWizardEvent

    /**
     * True puts the current user on the creditor side; false puts them on the other side of the
     * contract.
     */
    data class RoleSelected(val isCreditor: Boolean) : CreateContractWizardEvent
    /**
     * Typing here changes only the search text. The other party is set by CounterPartySelected
     * with a full User and removed by ClearCounterParty.
     */
    data class UserSearchChanged(val query: String) : CreateContractWizardEvent
    data class CounterPartySelected(val user: User) : CreateContractWizardEvent
    data object ClearCounterParty : CreateContractWizardEvent

    data class PaymentFrequencyChanged(val frequency: String) : CreateContractWizardEvent
    data class DownPaymentChanged(val input: String) : CreateContractWizardEvent
    data class InstallmentsChanged(val input: String) : CreateContractWizardEvent
    data class LateFineChanged(val input: String) : CreateContractWizardEvent
    data class FirstDueDateChanged(val date: String) : CreateContractWizardEvent
    /**
     * Sets the due date of one instalment, picked by index, next to the first due date set by
     * FirstDueDateChanged.
     */
    data class CustomDueDateChanged(val index: Int, val date: String) : CreateContractWizardEvent
    /**
     * Carries no data; it only asks for the contract to be sent.
     */
    data object SubmitContract : CreateContractWizardEvent
}
