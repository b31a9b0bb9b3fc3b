/*
 * Provides a GetContractDetailUseCase to Koin, passing one scope-resolved dependency into its
 * constructor; supplied parameters are not used.
 */
package com.dalnovo.core.di

import com.dalnovo.contracts.domain.usecase.GetContractDetailUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class GetContractDetailUseCaseFactory : Function2<Scope, ParametersHolder, GetContractDetailUseCase> {
    override fun invoke(scope: Scope, params: ParametersHolder): GetContractDetailUseCase =
        GetContractDetailUseCase(scope.get())
}
