/*
 * Draws the inside of a multi-step form's submit button from shared Compose state, so the button
 * recomposes when the submitting flag or the current step changes.
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dalnovo.identity.presentation.IdentityVerificationUiState

internal class SubmitButtonContent(
    private val totalSteps: Int,
    private val stateDelegate: State<IdentityVerificationUiState>,
    private val stepDelegate: MutableState<Int>,
) {
    @Composable
    fun RowScope.Content() {
        // While a submission is in progress, a small white spinner replaces the label.
        if (stateDelegate.value.isSubmitting) {
            CircularProgressIndicator(modifier = Modifier.size(21.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            // Steps count from zero, so with totalSteps 3 the label reads "Enviar para análise"
            // only on step 2 and "Continuar" on steps 0 and 1.
            Text(if (stepDelegate.value == totalSteps - 1) "Enviar para análise" else "Continuar", fontWeight = FontWeight.Bold)
        }
    }
}
