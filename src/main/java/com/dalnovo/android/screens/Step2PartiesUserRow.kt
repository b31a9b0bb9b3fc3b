/*
 * Renders the wizard state's user search results as a list of tappable rows and stores nothing
 * locally, so the list follows `state.userSearchResults` on each recomposition. Tapping a row
 * sends `CounterPartySelected` with that `User` to the view model, which decides what happens
 * next. Each row shows the user's name and a formatted document number: PJ users get a CNPJ mask
 * from `CnpjVisualTransformation`, and all other users get a CPF format from `Formatters`.
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnovo.android.components.CnpjVisualTransformation
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.model.User
import com.dalnovo.contracts.presentation.wizard.CreateContractWizardEvent
import com.dalnovo.contracts.presentation.wizard.CreateContractWizardUiState
import com.dalnovo.contracts.presentation.wizard.CreateContractWizardViewModel
import com.dalnovo.core.utils.Formatters

@Composable
internal fun Step2PartiesUserRow(
    state: CreateContractWizardUiState,
    viewModel: CreateContractWizardViewModel
) {
    Column {
        // Each result yields one row plus a divider below it, so an empty result list draws an
        // empty Column.
        state.userSearchResults.forEach { user: User ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable {
                    // The whole padded row is the click target, and it only forwards the user.
                    viewModel.onEvent(CreateContractWizardEvent.CounterPartySelected(user))
                }.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null contentDescription marks both icons as decorative for accessibility
                // services.
                Icon(Icons.Default.Person, null, tint = AppColors.primaryBlue)
                Spacer(Modifier.width(10.dp))
                // Weight 1f gives the text column all width left after the icons, which pushes the
                // check icon to the row's end.
                Column(Modifier.weight(1f)) {
                    Text(user.fullName, color = AppColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // Any documentType other than PJ is labelled CPF; the CNPJ string is the
                    // `text` of the transformation's filter output.
                    Text(
                        if (user.documentType == DocumentType.PJ) "CNPJ: ${CnpjVisualTransformation().filter(AnnotatedString(user.documentNumber)).text}"
                        else "CPF: ${Formatters.formatCpf(user.documentNumber)}",
                        color = AppColors.textSecondary,
                        fontSize = 12.sp
                    )
                }
                Icon(Icons.Default.Check, null, tint = AppColors.primaryBlue)
            }
            HorizontalDivider(color = AppColors.borderLight)
        }
    }
}
