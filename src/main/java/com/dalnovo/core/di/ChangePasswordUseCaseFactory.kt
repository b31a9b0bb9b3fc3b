/*
 * Builds a ChangePasswordUseCase as a Koin definition, taking its one dependency from the scope
 * that resolves it and ignoring any passed parameters.
 */
package com.dalnovo.core.di

import com.dalnovo.auth.domain.usecase.ChangePasswordUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ChangePasswordUseCaseFactory : Function2<Scope, ParametersHolder, ChangePasswordUseCase> {
    override fun invoke(scope: Scope, params: ParametersHolder): ChangePasswordUseCase =
        ChangePasswordUseCase(scope.get())
}
