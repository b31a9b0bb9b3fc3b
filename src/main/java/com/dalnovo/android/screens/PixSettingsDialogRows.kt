package com.dalnovo.android.screens

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.domain.model.PixKeyType

@Composable
private fun PixSettingsDialogRows(
    email: String,
    phone: String,
    document: String,
    documentPixType: PixKeyType,
    selectedType: MutableState<PixKeyType>,
    pixKey: MutableState<String>
) {
    // Selecting a row copies its value into pixKey and sets the matching key type, replacing any
    // earlier choice.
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
        // The type is passed in because this single row covers both CPF and CNPJ.
        selectedType.value = documentPixType
        // Only digits are kept: "123.456.789-01" becomes "12345678901". E-mail and phone are
        // stored unchanged.
        pixKey.value = document.filter(Char::isDigit)
    }
}
