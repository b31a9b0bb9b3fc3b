/*
 * Builds a GetContractsUseCase as a Koin definition from a single dependency resolved in the
 * requesting scope.
 */
package com.dalnovo.core.di

import com.dalnovo.contracts.domain.usecase.GetContractsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class GetContractsUseCaseFactory : Function2<Scope, ParametersHolder, GetContractsUseCase> {
    override fun invoke(scope: Scope, params: ParametersHolder): GetContractsUseCase =
        GetContractsUseCase(scope.get())
}
