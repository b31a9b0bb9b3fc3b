/*
 * Constructs a ContractsListViewModel as a Koin definition from two scope lookups.
 */
package com.dalnovo.core.di

import com.dalnovo.contracts.presentation.list.ContractsListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ContractsListViewModelFactory : Function2<Scope, ParametersHolder, ContractsListViewModel> {
    /**
     * Each scope.get() takes its type from the matching constructor position, and params is never
     * read.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ContractsListViewModel = ContractsListViewModel(
        scope.get(),
        scope.get()
    )
}
