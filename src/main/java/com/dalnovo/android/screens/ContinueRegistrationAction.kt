/*
 * Wraps continueRegistration in a no-argument lambda that a click handler can invoke later with
 * the supplied view model and form state.
 */
package com.dalnovo.android.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.dalnovo.auth.presentation.register.RegisterUiState
import com.dalnovo.auth.presentation.register.RegisterViewModel

/**
 * The lambda captures the state holders, not their current values, so each call reads the fields
 * as they are at that moment.
 */
internal fun continueRegistrationAction(
    viewModel: RegisterViewModel,
    currentStep: MutableIntState,
    state: State<RegisterUiState>,
    street: MutableState<String>,
    number: MutableState<String>,
    city: MutableState<String>,
    stateUf: MutableState<String>,
    stepError: MutableState<String?>,
): () -> Unit = {
    continueRegistration(
        viewModel = viewModel,
        currentStep = currentStep,
        state = state,
        street = street,
        number = number,
        city = city,
        stateUf = stateUf,
        stepError = stepError,
    )
}
