package com.dalnovo.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalnovo.android.components.CompraCard
import com.dalnovo.android.components.CompraCepField
import com.dalnovo.android.components.CompraSectionHeader
import com.dalnovo.android.components.CompraTextField
import com.dalnovo.android.theme.AppColors

// The address step of the registration flow, with its CEP search, street, number,
// complement, neighborhood, city and state fields.
@Composable
private fun AddressRegistrationStep(
    cep: String,
    street: String,
    number: String,
    complement: String,
    neighborhood: String,
    city: String,
    stateUf: String,
    isSearchingCep: Boolean,
    onCep: (String) -> Unit,
    onSearchCep: () -> Unit,
    onStreet: (String) -> Unit,
    onNumber: (String) -> Unit,
    onComplement: (String) -> Unit,
    onNeighborhood: (String) -> Unit,
    onCity: (String) -> Unit,
    onStateUf: (String) -> Unit
) {
    // This step holds no state: every value comes from the caller, and every edit goes back
    // through its callback.
    StepIntroduction(
        title = "Onde você está?",
        subtitle = "Seu endereço é usado nos dados do contrato quando uma negociação for formalizada."
    )
    CompraCard {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            CompraSectionHeader(
                title = "Endereço",
                icon = Icons.Default.Home,
                titleColor = AppColors.accentAmber
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight lets the CEP field fill whatever width the search button, sized to
                // its content, leaves free.
                CompraCepField(
                    value = cep,
                    onValueChange = onCep,
                    modifier = Modifier.weight(1f),
                    label = "CEP"
                )
                // Only digits are counted, so a masked value such as "01310-100" still counts as 8
                // and enables the search. The button is also disabled while a search is running,
                // so a second tap can't start an overlapping lookup.
                val isCepComplete = cep.filter { it.isDigit() }.length == 8 && !isSearchingCep
                Button(
                    onClick = onSearchCep,
                    modifier = Modifier.height(56.dp),
                    enabled = isCepComplete,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.primaryBlue)
                ) {
                    AddressSearchButtonContent(isSearchingCep)
                }
            }
            // Labels ending in "*" are shown as required, while neighborhood and complement carry
            // no mark.
            CompraTextField(
                value = street,
                onValueChange = onStreet,
                label = "Rua / Logradouro / Avenida *"
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                CompraTextField(
                    value = number,
                    onValueChange = onNumber,
                    modifier = Modifier.weight(1f),
                    label = "Número *"
                )
                // With weights 1 and 1.25, the number field gets 1/2.25, about 44%, of the row
                // width left after the 10.dp gap.
                CompraTextField(
                    value = complement,
                    onValueChange = onComplement,
                    modifier = Modifier.weight(1.25f),
                    label = "Comp. (Opcional)"
                )
            }
            CompraTextField(value = neighborhood, onValueChange = onNeighborhood, label = "Bairro")
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // With weights 2 and 1, the city takes two thirds of the row width after the gap
                // and the UF one third.
                CompraTextField(
                    value = city,
                    onValueChange = onCity,
                    modifier = Modifier.weight(2f),
                    label = "Cidade *"
                )
                CompraTextField(
                    value = stateUf,
                    onValueChange = onStateUf,
                    modifier = Modifier.weight(1f),
                    label = "UF *"
                )
            }
        }
    }
}
