/*
 * Creates a SplashViewModel for Koin by resolving its one constructor argument from the scope each
 * time invoke runs.
 */
package com.dalnovo.core.di

import com.dalnovo.auth.presentation.splash.SplashViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SplashViewModelFactory : Function2<Scope, ParametersHolder, SplashViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): SplashViewModel = SplashViewModel(scope.get())
}
