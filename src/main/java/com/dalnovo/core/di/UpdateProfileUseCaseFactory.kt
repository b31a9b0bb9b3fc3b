/*
 * Provides an UpdateProfileUseCase to Koin, built with one dependency looked up in the resolving
 * scope.
 */
package com.dalnovo.core.di

import com.dalnovo.auth.domain.usecase.UpdateProfileUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class UpdateProfileUseCaseFactory : Function2<Scope, ParametersHolder, UpdateProfileUseCase> {
    override fun invoke(scope: Scope, params: ParametersHolder): UpdateProfileUseCase =
        UpdateProfileUseCase(scope.get())
}
