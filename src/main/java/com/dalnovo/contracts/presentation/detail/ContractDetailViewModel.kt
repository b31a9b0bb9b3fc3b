/*
 * Backs the contract detail screen: the UI sends every action to onEvent, which routes it to a
 * private method that calls one use case inside viewModelScope. Results are written to a single
 * StateFlow of ContractDetailUiState, and one-shot messages go out as ShowToast effects through a
 * buffered channel. The contract id is stored in state by loadContract and read by every later
 * action, so a Load event must come before any other action. Actions that return a Contract
 * replace the shown contract directly through updateContract, while installment actions return
 * none and trigger a fresh load instead.
 */
package com.dalnovo.contracts.presentation.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.usecase.CancelContractUseCase
import com.dalnovo.contracts.domain.usecase.ConfirmCounterpartySignatureUseCase
import com.dalnovo.contracts.domain.usecase.ConfirmOfficialTransferUseCase
import com.dalnovo.contracts.domain.usecase.ContestInstallmentUseCase
import com.dalnovo.contracts.domain.usecase.GetContractDetailUseCase
import com.dalnovo.contracts.domain.usecase.RejectCounterpartySignatureUseCase
import com.dalnovo.contracts.domain.usecase.ReleaseDomainReservationUseCase
import com.dalnovo.contracts.domain.usecase.SettleInstallmentUseCase
import com.dalnovo.contracts.domain.usecase.SignContractUseCase
import com.dalnovo.contracts.domain.usecase.UploadProofUseCase
import com.dalnovo.core.utils.NetworkResult
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds one use case per contract action; each is called only from the method that handles its
 * event.
 */
class ContractDetailViewModel(
    private val getContractDetailUseCase: GetContractDetailUseCase,
    private val signContractUseCase: SignContractUseCase,
    private val uploadProofUseCase: UploadProofUseCase,
    private val settleInstallmentUseCase: SettleInstallmentUseCase,
    private val contestInstallmentUseCase: ContestInstallmentUseCase,
    private val confirmCounterpartySignatureUseCase: ConfirmCounterpartySignatureUseCase,
    private val rejectCounterpartySignatureUseCase: RejectCounterpartySignatureUseCase,
    private val cancelContractUseCase: CancelContractUseCase,
    private val releaseDomainReservationUseCase: ReleaseDomainReservationUseCase,
    private val confirmOfficialTransferUseCase: ConfirmOfficialTransferUseCase,
) : ViewModel() {

    /**
     * Every change goes through update with copy, so concurrent coroutines never overwrite each
     * other's fields with a stale snapshot.
     */
    private val _state = MutableStateFlow(ContractDetailUiState())
    val state: StateFlow<ContractDetailUiState> = _state.asStateFlow()

    /**
     * With BUFFERED capacity, send suspends only when the buffer is full, and toasts sent while no
     * collector is active wait in the buffer. Through receiveAsFlow, each effect reaches only one
     * collector.
     */
    private val _effect = Channel<ContractDetailEffect>(Channel.BUFFERED)
    val effect: Flow<ContractDetailEffect> = _effect.receiveAsFlow()

    /**
     * Single entry point for UI input; loadContract is also public and can be called directly.
     */
    fun onEvent(event: ContractDetailEvent) {
        when (event) {
            is ContractDetailEvent.Load -> loadContract(event.contractId)
            is ContractDetailEvent.Sign -> signContract(event.signatureBase64, event.selfieBase64)
            is ContractDetailEvent.UploadProof -> uploadProof(event.installmentId, event.proofBase64, event.note)
            is ContractDetailEvent.Settle -> settleInstallment(event.installmentId)
            is ContractDetailEvent.Contest -> contestInstallment(event.installmentId, event.reason)
            // Events that carry no data are objects, so they are matched without is.
            ContractDetailEvent.ConfirmCounterpartySignature -> confirmCounterpartySignature()
            is ContractDetailEvent.RejectCounterpartySignature -> rejectCounterpartySignature(event.reason)
            // These three events carry no data and go straight to updateContract; only the success
            // toast differs.
            ContractDetailEvent.CancelContract -> updateContract("Negociação cancelada.") { contractId -> cancelContractUseCase(contractId) }
            ContractDetailEvent.ReleaseDomainReservation -> updateContract("Quitação emitida e liberação registrada.") { contractId -> releaseDomainReservationUseCase(contractId) }
            ContractDetailEvent.ConfirmOfficialTransfer -> updateContract("Confirmação da transferência registrada.") { contractId -> confirmOfficialTransferUseCase(contractId) }
        }
    }

    /**
     * contractId is stored before the coroutine starts, so actions fired during loading already
     * use the new id. An earlier load is not cancelled, so whichever response arrives last is
     * kept.
     */
    fun loadContract(contractId: String) {
        _state.update { it.copy(contractId = contractId, isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = getContractDetailUseCase(contractId)) {
                is NetworkResult.Success -> _state.update { it.copy(contract = result.data, isLoading = false) }
                is NetworkResult.Error -> {
                    // On failure the previous contract stays in state; the same message is set as
                    // errorMessage and also shown as a toast.
                    _state.update { it.copy(isLoading = false, errorMessage = result.error.toUserMessage()) }
                    _effect.send(ContractDetailEffect.ShowToast(result.error.toUserMessage()))
                }
            }
        }
    }

    private fun signContract(signatureBase64: String, selfieBase64: String) {
        // The id is read when the event arrives, not when the coroutine runs.
        val contractId = _state.value.contractId
        viewModelScope.launch {
            _state.update { it.copy(isActionLoading = true) }
            // The returned contract replaces the shown one, but unlike updateContract,
            // errorMessage is neither cleared nor set here.
            when (val result = signContractUseCase(contractId, signatureBase64, selfieBase64)) {
                is NetworkResult.Success -> {
                    _state.update { it.copy(isActionLoading = false, contract = result.data) }
                    _effect.send(ContractDetailEffect.ShowToast("Manifestação eletrônica registrada com sucesso!"))
                }
                is NetworkResult.Error -> {
                    _state.update { it.copy(isActionLoading = false) }
                    _effect.send(ContractDetailEffect.ShowToast(result.error.toUserMessage()))
                }
            }
        }
    }

    /**
     * Only the installment id reaches the use case; the contract id matters only for the refresh
     * after success. A null note is passed through unchanged.
     */
    private fun uploadProof(installmentId: String, proofBase64: String, note: String?) {
        viewModelScope.launch {
            _state.update { it.copy(isActionLoading = true) }
            when (val result = uploadProofUseCase(installmentId, proofBase64, note)) {
                is NetworkResult.Success -> {
                    // The installment calls return no contract, so the detail is fetched again.
                    // loadContract starts its own coroutine, so this line does not wait for the
                    // refresh. isActionLoading is cleared and the toast is sent while isLoading may
                    // still be true.
                    loadContract(_state.value.contractId)
                    _state.update { it.copy(isActionLoading = false) }
                    _effect.send(ContractDetailEffect.ShowToast("Comprovante anexado! Aguardando confirmação do credor."))
                }
                is NetworkResult.Error -> {
                    _state.update { it.copy(isActionLoading = false) }
                    _effect.send(ContractDetailEffect.ShowToast(result.error.toUserMessage()))
                }
            }
        }
    }

    private fun settleInstallment(installmentId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isActionLoading = true) }
            when (val result = settleInstallmentUseCase(installmentId)) {
                is NetworkResult.Success -> {
                    // Same refresh pattern as uploadProof: the reload is launched and not awaited.
                    loadContract(_state.value.contractId)
                    _state.update { it.copy(isActionLoading = false) }
                    _effect.send(ContractDetailEffect.ShowToast("Parcela liquidada com sucesso!"))
                }
                is NetworkResult.Error -> {
                    _state.update { it.copy(isActionLoading = false) }
                    _effect.send(ContractDetailEffect.ShowToast(result.error.toUserMessage()))
                }
            }
        }
    }

    private fun contestInstallment(installmentId: String, reason: String) {
        viewModelScope.launch {
            _state.update { it.copy(isActionLoading = true) }
            when (val result = contestInstallmentUseCase(installmentId, reason)) {
                is NetworkResult.Success -> {
                    // Contesting also reloads the detail, since the use case returns no contract.
                    loadContract(_state.value.contractId)
                    _state.update { it.copy(isActionLoading = false) }
                    _effect.send(ContractDetailEffect.ShowToast("Parcela contestada."))
                }
                is NetworkResult.Error -> {
                    _state.update { it.copy(isActionLoading = false) }
                    _effect.send(ContractDetailEffect.ShowToast(result.error.toUserMessage()))
                }
            }
        }
    }

    /**
     * Confirmation returns the updated contract, so it goes through updateContract.
     */
    private fun confirmCounterpartySignature() {
        updateContract("Evidências da outra parte confirmadas.") { contractId ->
            confirmCounterpartySignatureUseCase(contractId)
        }
    }

    private fun rejectCounterpartySignature(reason: String) {
        // An empty or whitespace-only reason stops here: no use case call and no state change,
        // only a toast. The toast needs its own coroutine because send suspends.
        if (reason.isBlank()) {
            viewModelScope.launch { _effect.send(ContractDetailEffect.ShowToast("Informe o motivo da recusa.")) }
            return
        }
        // A non-blank reason is passed unchanged, including any surrounding whitespace.
        updateContract("Reenvio das evidências solicitado.") { contractId ->
            rejectCounterpartySignatureUseCase(contractId, reason)
        }
    }

    // Runs an action on the current contract and replaces the shown contract with the returned one.
    private fun updateContract(
        successMessage: String,
        action: suspend (String) -> NetworkResult<Contract>,
    ) {
        // Captured before launch, so the action gets the id current at event time even if a later
        // Load changes it.
        val contractId = _state.value.contractId
        viewModelScope.launch {
            // Clearing errorMessage at the start hides the error from an earlier failed action
            // while this one runs.
            _state.update { it.copy(isActionLoading = true, errorMessage = null) }
            when (val result = action(contractId)) {
                is NetworkResult.Success -> {
                    _state.update { it.copy(isActionLoading = false, contract = result.data) }
                    _effect.send(ContractDetailEffect.ShowToast(successMessage))
                }
                is NetworkResult.Error -> {
                    // Computed once so the state and the toast show the same text.
                    val message = result.error.toUserMessage()
                    _state.update { it.copy(isActionLoading = false, errorMessage = message) }
                    _effect.send(ContractDetailEffect.ShowToast(message))
                }
            }
        }
    }
}
