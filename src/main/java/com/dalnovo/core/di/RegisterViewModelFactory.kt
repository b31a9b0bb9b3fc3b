/*
 * Builds a RegisterViewModel as a Koin definition; its single dependency comes from the scope and
 * params is unused.
 */
package com.dalnovo.core.di

import com.dalnovo.auth.presentation.register.RegisterViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class RegisterViewModelFactory : Function2<Scope, ParametersHolder, RegisterViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): RegisterViewModel =
        RegisterViewModel(scope.get())
}
