/*
 * Draws the sale-offer wizard's footer: a back button, plus one main button that advances,
 * publishes or reports an error. The caller owns the step number, the validity flags and the error
 * message, and this composable only reports changes through callbacks.
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Back / next buttons of the four-step offer wizard; the last step publishes.
@Composable
internal fun CreateSaleOfferStickyFooter(
    currentStep: Int,
    isPublishing: Boolean,
    productIsValid: Boolean,
    paymentIsValid: Boolean,
    onCurrentStepChanged: (Int) -> Unit,
    onErrorMessageChanged: (String?) -> Unit,
    publish: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The back button appears only from step 2 on, so on step 1 the main button fills the
        // whole row.
        if (currentStep > 1) {
            OutlinedButton(
                onClick = { onCurrentStepChanged(currentStep - 1) },
                modifier = Modifier.weight(1f),
            ) {
                Text("Voltar", maxLines = 1)
            }
        }
        // Disabling the button while publishing prevents a second publish() call during one run.
        Button(
            onClick = {
                if (currentStep == 1) {
                    onCurrentStepChanged(currentStep + 1)
                } else if (currentStep == 2 && productIsValid) {
                    onCurrentStepChanged(currentStep + 1)
                } else if (currentStep == 3 && paymentIsValid) {
                    onCurrentStepChanged(currentStep + 1)
                } else if (currentStep == 4) {
                    publish()
                } else if (currentStep == 2) {
                    onErrorMessageChanged("Preencha os dados obrigatórios e adicione ao menos três fotos.")
                } else {
                    onErrorMessageChanged("Revise valores, parcelas e datas. Use o formato AAAA-MM-DD.")
                }
            },
            modifier = Modifier.weight(1f),
            enabled = !isPublishing,
        ) {
            Text(
                if (isPublishing) "Publicando..." else if (currentStep == 4) "Publicar" else "Próximo",
                maxLines = 1,
            )
        }
    }
}
