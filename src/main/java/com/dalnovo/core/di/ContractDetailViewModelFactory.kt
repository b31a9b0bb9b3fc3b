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
     * are passed positionally, so __param1 through __param10 must stay in the order of the
     * ContractDetailViewModel constructor parameters. If any use case has no definition, Koin
     * throws before the view model is built.
     */
    override fun invoke(s: org.koin.core.scope.Scope, params: org.koin.core.parameter.ParametersHolder): ContractDetailViewModel = s.get<com.dalnovo.contracts.domain.usecase.GetContractDetailUseCase>(com.dalnovo.contracts.domain.usecase.GetContractDetailUseCase::class, null, null).let { __param1 -> s.get<com.dalnovo.contracts.domain.usecase.SignContractUseCase>(com.dalnovo.contracts.domain.usecase.SignContractUseCase::class, null, null).let { __param2 -> s.get<com.dalnovo.contracts.domain.usecase.UploadProofUseCase>(com.dalnovo.contracts.domain.usecase.UploadProofUseCase::class, null, null).let { __param3 -> s.get<com.dalnovo.contracts.domain.usecase.SettleInstallmentUseCase>(com.dalnovo.contracts.domain.usecase.SettleInstallmentUseCase::class, null, null).let { __param4 -> s.get<com.dalnovo.contracts.domain.usecase.ContestInstallmentUseCase>(com.dalnovo.contracts.domain.usecase.ContestInstallmentUseCase::class, null, null).let { __param5 -> s.get<com.dalnovo.contracts.domain.usecase.ConfirmCounterpartySignatureUseCase>(com.dalnovo.contracts.domain.usecase.ConfirmCounterpartySignatureUseCase::class, null, null).let { __param6 -> s.get<com.dalnovo.contracts.domain.usecase.RejectCounterpartySignatureUseCase>(com.dalnovo.contracts.domain.usecase.RejectCounterpartySignatureUseCase::class, null, null).let { __param7 -> s.get<com.dalnovo.contracts.domain.usecase.CancelContractUseCase>(com.dalnovo.contracts.domain.usecase.CancelContractUseCase::class, null, null).let { __param8 -> s.get<com.dalnovo.contracts.domain.usecase.ReleaseDomainReservationUseCase>(com.dalnovo.contracts.domain.usecase.ReleaseDomainReservationUseCase::class, null, null).let { __param9 -> s.get<com.dalnovo.contracts.domain.usecase.ConfirmOfficialTransferUseCase>(com.dalnovo.contracts.domain.usecase.ConfirmOfficialTransferUseCase::class, null, null).let { __param10 -> ContractDetailViewModel(__param1, __param2, __param3, __param4, __param5, __param6, __param7, __param8, __param9, __param10) } } } } } } } } } }
}
