/*
 * Renders three tappable rows for e-mail, phone and CPF/CNPJ, separated by thin dividers, each
 * ending in a "Usar" hint. Tapping a row writes both the key type and the key value into
 * MutableState owned by the caller, so the enclosing dialog recomposes with that source chosen.
 * Each handler sets type and value together, which keeps the two in step.
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.domain.model.PixKeyType

@Composable
internal fun PixSettingsDialogRows(
    email: String,
    phone: String,
    document: String,
    documentPixType: PixKeyType,
    selectedType: MutableState<PixKeyType>,
    pixKey: MutableState<String>
) {
    PixSourceRow("E-mail", email) {
        selectedType.value = PixKeyType.EMAIL
        pixKey.value = email
    }
    HorizontalDivider(color = AppColors.borderLight, thickness = 0.8.dp)
    PixSourceRow("Celular", phone) {
        selectedType.value = PixKeyType.PHONE
        pixKey.value = phone
    }
    HorizontalDivider(color = AppColors.borderLight, thickness = 0.8.dp)
    PixSourceRow("CPF/CNPJ", document) {
        // Unlike the e-mail and phone rows, the type for this row comes from the caller rather
        // than being fixed here.
        selectedType.value = documentPixType
        // Only digits are stored, so a shown value such as "123.456.789-00" is saved as
        // "12345678900".
        pixKey.value = document.filter(Char::isDigit)
    }
}

@Composable
private fun PixSourceRow(label: String, value: String, onClick: () -> Unit) {
    // Because clickable comes before padding, the vertical padding is part of the tap area.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted column takes the remaining width, which pushes "Usar" to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = AppColors.textSecondary, fontSize = 11.sp)
            Text(value, color = AppColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        Text("Usar", color = AppColors.primaryBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
