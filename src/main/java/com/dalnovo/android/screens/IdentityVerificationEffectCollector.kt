/*
 * Feeds identity-verification effects from a flow into Compose state: Submitted resets the step to
 * zero, and ShowMessage stores its message as the error text.
 */
package com.dalnovo.android.screens

import androidx.compose.runtime.MutableState

import com.dalnovo.identity.presentation.IdentityVerificationEffect

import kotlinx.coroutines.flow.FlowCollector

internal class IdentityVerificationEffectCollector(
    private val stepState: MutableState<Int>,
    private val errorMessageState: MutableState<String?>,
) : FlowCollector<IdentityVerificationEffect> {
    override suspend fun emit(value: IdentityVerificationEffect) {
        when (value) {
            // Step 0 is the first step, so a finished submission sends the form back to its start.
            IdentityVerificationEffect.Submitted -> stepState.value = 0
            is IdentityVerificationEffect.ShowMessage -> errorMessageState.value = value.message
        }
    }
}
