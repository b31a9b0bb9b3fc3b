/*
 * Renders the custom due-date step of the contract wizard: a header with the installment count,
 * then one DueDateField per entry in state.customDueDates, with each edit sent to the view model
 * along with its index.
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

import com.dalnovo.android.theme.AppColors
import com.dalnovo.contracts.presentation.wizard.CreateContractWizardEvent
import com.dalnovo.contracts.presentation.wizard.CreateContractWizardUiState
import com.dalnovo.contracts.presentation.wizard.CreateContractWizardViewModel

/**
 * Extends ColumnScope, so it must be called inside a Column; it holds no state and redraws from
 * the state passed in.
 */
@Composable
fun ColumnScope.Step3InstallmentsCustomDates(
    state: CreateContractWizardUiState,
    viewModel: CreateContractWizardViewModel
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // SpaceBetween puts the title at the left and the count at the right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "DATAS DE VENCIMENTO PERSONALIZADAS",
                color = AppColors.textSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )

            // Uses the list size, so the count always matches the fields drawn below; an empty
            // list shows 0 parcelas and no fields.
            Text(
                text = "${state.customDueDates.size} parcelas",
                color = AppColors.primaryBlue,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Labels are 1-based but the event carries the 0-based index: the field labelled Parcela 3
        // sends index 2.
        state.customDueDates.forEachIndexed { index, value ->
            DueDateField(
                label = "Parcela ${index + 1}",
                value = value,
                onValueChange = {
                    viewModel.onEvent(
                        CreateContractWizardEvent.CustomDueDateChanged(index, it)
                    )
                }
            )
        }
    }
}
