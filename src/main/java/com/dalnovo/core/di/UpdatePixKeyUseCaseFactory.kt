package com.dalnovo.core.di

import com.dalnovo.auth.domain.usecase.UpdatePixKeyUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * scope.get() resolves by the constructor parameter's type; Koin throws if none is registered.
 */
class UpdatePixKeyUseCaseFactory : Function2<Scope, ParametersHolder, UpdatePixKeyUseCase> {
    override fun invoke(scope: Scope, params: ParametersHolder): UpdatePixKeyUseCase =
        UpdatePixKeyUseCase(scope.get())
}
