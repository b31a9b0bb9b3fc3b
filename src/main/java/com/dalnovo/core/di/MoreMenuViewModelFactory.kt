/*
 * Builds MoreMenuViewModel by fetching five auth use cases from a Koin scope in turn and passing
 * them to its constructor; nothing from the call's parameters is used.
 */
package com.dalnovo.core.di

import com.dalnovo.more.presentation.MoreMenuViewModel

/**
 * Factory used by Koin to build MoreMenuViewModel, resolving each
 * constructor dependency from the given scope.
 */
internal class MoreMenuViewModelFactory : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, MoreMenuViewModel> {
    /**
     * Each lookup is unqualified and parameterless, and the nested let calls resolve every use
     * case before the constructor runs; positional order must match MoreMenuViewModel's
     * parameters, and a missing definition makes Koin throw before anything is built.
     */
    override fun invoke(scope: org.koin.core.scope.Scope, params: org.koin.core.parameter.ParametersHolder): MoreMenuViewModel = scope.get<com.dalnovo.auth.domain.usecase.GetCurrentUserUseCase>(com.dalnovo.auth.domain.usecase.GetCurrentUserUseCase::class, null, null).let { getCurrentUserUseCase -> scope.get<com.dalnovo.auth.domain.usecase.UpdatePixKeyUseCase>(com.dalnovo.auth.domain.usecase.UpdatePixKeyUseCase::class, null, null).let { updatePixKeyUseCase -> scope.get<com.dalnovo.auth.domain.usecase.UpdateProfileUseCase>(com.dalnovo.auth.domain.usecase.UpdateProfileUseCase::class, null, null).let { updateProfileUseCase -> scope.get<com.dalnovo.auth.domain.usecase.ChangePasswordUseCase>(com.dalnovo.auth.domain.usecase.ChangePasswordUseCase::class, null, null).let { changePasswordUseCase -> scope.get<com.dalnovo.auth.domain.usecase.LogoutUseCase>(com.dalnovo.auth.domain.usecase.LogoutUseCase::class, null, null).let { logoutUseCase -> MoreMenuViewModel(getCurrentUserUseCase, updatePixKeyUseCase, updateProfileUseCase, changePasswordUseCase, logoutUseCase) } } } } }
}
