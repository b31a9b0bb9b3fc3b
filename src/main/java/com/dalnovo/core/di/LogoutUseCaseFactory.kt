/*
 * Supplies a LogoutUseCase to Koin, resolving its only constructor argument from the scope.
 */
package com.dalnovo.core.di

import com.dalnovo.auth.domain.usecase.LogoutUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class LogoutUseCaseFactory : Function2<Scope, ParametersHolder, LogoutUseCase> {
    override fun invoke(scope: Scope, params: ParametersHolder): LogoutUseCase =
        LogoutUseCase(scope.get())
}
