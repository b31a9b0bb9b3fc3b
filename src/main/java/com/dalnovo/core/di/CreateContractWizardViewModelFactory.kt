/*
 * Builds a CreateContractWizardViewModel as a Koin definition, filling all three constructor
 * arguments from the calling scope.
 */
package com.dalnovo.core.di

import com.dalnovo.contracts.presentation.wizard.CreateContractWizardViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CreateContractWizardViewModelFactory :
    Function2<Scope, ParametersHolder, CreateContractWizardViewModel> {
    /**
     * Parameters passed at injection time are ignored, so all three arguments must already be
     * registered.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): CreateContractWizardViewModel =
        CreateContractWizardViewModel(scope.get(), scope.get(), scope.get())
}
