package com.dalnovo.core.di

import com.dalnovo.contracts.presentation.detail.ContractDetailViewModel

/**
 * Factory used by Koin to build ContractDetailViewModel, resolving each
 * constructor dependency from the given scope.
 */
internal class ContractDetailViewModelFactory : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, ContractDetailViewModel> {
    /**
     * Each lookup is by type with no qualifier and no parameters, so only the unqualified
     * definition of each use case matches, and the incoming params are never read. The ten values
     * are passed positionally, so they must stay in the order of the
     * ContractDetailViewModel constructor parameters. If any use case has no definition, Koin
     * throws before the view model is built.
     */
    override fun invoke(scope: org.koin.core.scope.Scope, params: org.koin.core.parameter.ParametersHolder): ContractDetailViewModel = scope.get<com.dalnovo.contracts.domain.usecase.GetContractDetailUseCase>(com.dalnovo.contracts.domain.usecase.GetContractDetailUseCase::class, null, null).let { getContractDetailUseCase -> scope.get<com.dalnovo.contracts.domain.usecase.SignContractUseCase>(com.dalnovo.contracts.domain.usecase.SignContractUseCase::class, null, null).let { signContractUseCase -> scope.get<com.dalnovo.contracts.domain.usecase.UploadProofUseCase>(com.dalnovo.contracts.domain.usecase.UploadProofUseCase::class, null, null).let { uploadProofUseCase -> scope.get<com.dalnovo.contracts.domain.usecase.SettleInstallmentUseCase>(com.dalnovo.contracts.domain.usecase.SettleInstallmentUseCase::class, null, null).let { settleInstallmentUseCase -> scope.get<com.dalnovo.contracts.domain.usecase.ContestInstallmentUseCase>(com.dalnovo.contracts.domain.usecase.ContestInstallmentUseCase::class, null, null).let { contestInstallmentUseCase -> scope.get<com.dalnovo.contracts.domain.usecase.ConfirmCounterpartySignatureUseCase>(com.dalnovo.contracts.domain.usecase.ConfirmCounterpartySignatureUseCase::class, null, null).let { confirmCounterpartySignatureUseCase -> scope.get<com.dalnovo.contracts.domain.usecase.RejectCounterpartySignatureUseCase>(com.dalnovo.contracts.domain.usecase.RejectCounterpartySignatureUseCase::class, null, null).let { rejectCounterpartySignatureUseCase -> scope.get<com.dalnovo.contracts.domain.usecase.CancelContractUseCase>(com.dalnovo.contracts.domain.usecase.CancelContractUseCase::class, null, null).let { cancelContractUseCase -> scope.get<com.dalnovo.contracts.domain.usecase.ReleaseDomainReservationUseCase>(com.dalnovo.contracts.domain.usecase.ReleaseDomainReservationUseCase::class, null, null).let { releaseDomainReservationUseCase -> scope.get<com.dalnovo.contracts.domain.usecase.ConfirmOfficialTransferUseCase>(com.dalnovo.contracts.domain.usecase.ConfirmOfficialTransferUseCase::class, null, null).let { confirmOfficialTransferUseCase -> ContractDetailViewModel(getContractDetailUseCase, signContractUseCase, uploadProofUseCase, settleInstallmentUseCase, contestInstallmentUseCase, confirmCounterpartySignatureUseCase, rejectCounterpartySignatureUseCase, cancelContractUseCase, releaseDomainReservationUseCase, confirmOfficialTransferUseCase) } } } } } } } } } }
}
