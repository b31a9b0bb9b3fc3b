package com.dalnovo.core.di

import com.dalnovo.more.presentation.MoreMenuViewModel

/**
 * Factory used by Koin to build MoreMenuViewModel, resolving each
 * constructor dependency from the given scope.
 */
internal class MoreMenuViewModelFactory : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, MoreMenuViewModel> {
    /**
     * Five auth use cases are looked up by type without a qualifier and passed positionally to
     * MoreMenuViewModel, so their order must follow its constructor. Params is unused, and any
     * missing definition throws before construction.
     */
    override fun invoke(s: org.koin.core.scope.Scope, params: org.koin.core.parameter.ParametersHolder): MoreMenuViewModel = s.get<com.dalnovo.auth.domain.usecase.GetCurrentUserUseCase>(com.dalnovo.auth.domain.usecase.GetCurrentUserUseCase::class, null, null).let { __param1 -> s.get<com.dalnovo.auth.domain.usecase.UpdatePixKeyUseCase>(com.dalnovo.auth.domain.usecase.UpdatePixKeyUseCase::class, null, null).let { __param2 -> s.get<com.dalnovo.auth.domain.usecase.UpdateProfileUseCase>(com.dalnovo.auth.domain.usecase.UpdateProfileUseCase::class, null, null).let { __param3 -> s.get<com.dalnovo.auth.domain.usecase.ChangePasswordUseCase>(com.dalnovo.auth.domain.usecase.ChangePasswordUseCase::class, null, null).let { __param4 -> s.get<com.dalnovo.auth.domain.usecase.LogoutUseCase>(com.dalnovo.auth.domain.usecase.LogoutUseCase::class, null, null).let { __param5 -> MoreMenuViewModel(__param1, __param2, __param3, __param4, __param5) } } } } }
}
