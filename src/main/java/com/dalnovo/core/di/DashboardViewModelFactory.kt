/*
 * Constructs a DashboardViewModel as a Koin definition, resolving its four dependencies from the
 * given scope each time invoke runs.
 */
package com.dalnovo.core.di

import com.dalnovo.dashboard.presentation.DashboardViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class DashboardViewModelFactory : Function2<Scope, ParametersHolder, DashboardViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): DashboardViewModel = DashboardViewModel(
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get()
    )
}
