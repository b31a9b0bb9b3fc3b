/*
 * Creates a LoginViewModel for Koin from two dependencies fetched from the scope in constructor
 * order.
 */
package com.dalnovo.core.di

import com.dalnovo.auth.presentation.login.LoginViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class LoginViewModelFactory : Function2<Scope, ParametersHolder, LoginViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): LoginViewModel = LoginViewModel(scope.get(),
        scope.get())
}
