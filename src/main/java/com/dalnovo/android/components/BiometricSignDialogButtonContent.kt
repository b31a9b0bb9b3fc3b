/*
 * Supplies the inner content of a dialog button as a RowScope extension: a small white spinner
 * while processing, otherwise a label chosen by the step number. Both values are read from
 * MutableState holders that the owner also holds, so the owner's writes recompose this content.
 */
package com.dalnovo.android.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class BiometricSignDialogButtonContent(
    private val isProcessing: MutableState<Boolean>,
    private val currentStep: MutableState<Int>
) {
    @Composable
    operator fun RowScope.invoke() {
        if (isProcessing.value) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            // Only step 2 shows the final-signing label; any other value, such as 0, 1 or 3, shows
            // "Continuar".
            Text(if (currentStep.value == 2) "Assinar e Finalizar" else "Continuar", color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}
