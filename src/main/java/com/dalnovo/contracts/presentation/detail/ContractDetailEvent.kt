/*
 * Closed set of event types for one contract detail screen; because it is sealed, a when over
 * these events can be exhaustive without an else branch. Objects carry no data, while classes
 * carry ids and String payloads.
 */
package com.dalnovo.contracts.presentation.detail

sealed interface ContractDetailEvent {
    data class Load(val contractId: String) : ContractDetailEvent
    /**
     * note is the only nullable field among these events; the proof itself travels as a String,
     * not as bytes.
     */
    data class UploadProof(
        val installmentId: String,
        val proofBase64: String,
        val note: String?
    ) : ContractDetailEvent
    data class Settle(val installmentId: String) : ContractDetailEvent
    data class Contest(val installmentId: String, val reason: String) : ContractDetailEvent
    data class Sign(val signatureBase64: String, val selfieBase64: String) : ContractDetailEvent
    data object ConfirmOfficialTransfer : ContractDetailEvent
    data object ConfirmCounterpartySignature : ContractDetailEvent
    data class RejectCounterpartySignature(val reason: String) : ContractDetailEvent
    data object ReleaseDomainReservation : ContractDetailEvent
    data object CancelContract : ContractDetailEvent
}
