package com.dalnovo.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnovo.android.components.CompraCard
import com.dalnovo.android.components.CompraDocumentField
import com.dalnovo.android.components.CompraPhoneField
import com.dalnovo.android.components.CompraSectionHeader
import com.dalnovo.android.components.CompraTextField
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.domain.model.DocumentType

// Account registration step: the document type choice followed by the
// personal or company data and the contact fields.
@Composable
private fun AccountRegistrationStep(
    documentType: DocumentType,
    fullName: String,
    documentNumber: String,
    email: String,
    phoneNumber: String,
    phoneCountryCode: String,
    onDocumentType: (DocumentType) -> Unit,
    onFullName: (String) -> Unit,
    onDocumentNumber: (String) -> Unit,
    onEmail: (String) -> Unit,
    onPhoneNumber: (String) -> Unit,
    onPhoneCountryCode: (String) -> Unit,
) {
    StepIntroduction(
        title = "Vamos começar pelo essencial",
        subtitle = "Informe seu tipo de conta e seus dados para identificarmos o cadastro.",
    )

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("TIPO DE CONTA", color = AppColors.TextSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // List order fixes the on-screen order, with PF on the left and PJ on the right.
            listOf(
                DocumentType.PF to "Pessoa Física (CPF)",
                DocumentType.PJ to "Pessoa Jurídica (CNPJ)",
            ).forEach { (value, label) ->
                val selected = documentType == value
                // The selected type renders as a filled button and the other as outlined. Both
                // still call onDocumentType, so tapping the current choice reports the same value
                // again; the parent owns the state and decides what changes.
                if (selected) {
                    Button(
                        onClick = { onDocumentType(value) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = AppColors.PrimaryBlue),
                    ) {
                        // White text matches the filled PrimaryBlue container; outlined buttons
                        // use TextPrimary instead.
                        Text(label, fontSize = 12.sp, color = Color.White)
                    }
                } else {
                    OutlinedButton(
                        onClick = { onDocumentType(value) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                    ) {
                        Text(label, fontSize = 12.sp, color = AppColors.TextPrimary)
                    }
                }
            }
        }
    }

    CompraCard {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // Any value other than PF gets the company header, icon and name label here, while the
            // document field below switches on PJ alone. Keep both checks in step if the type
            // gains values.
            CompraSectionHeader(
                title = if (documentType == DocumentType.PF) "Dados pessoais" else "Dados da empresa",
                icon = if (documentType == DocumentType.PF) Icons.Default.Person else Icons.Default.Business,
            )

            CompraTextField(
                value = fullName,
                onValueChange = onFullName,
                label = if (documentType == DocumentType.PF) "Nome completo *" else "Razão social / Nome fantasia *",
                leadingIcon = Icons.Default.Person,
            )

            // isPj is true only for PJ, so the field's document format follows the same selection
            // as the buttons above.
            CompraDocumentField(
                value = documentNumber,
                onValueChange = onDocumentNumber,
                isPj = documentType == DocumentType.PJ,
            )

            CompraTextField(
                value = email,
                onValueChange = onEmail,
                label = "E-mail *",
                leadingIcon = Icons.Default.Email,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            )

            CompraPhoneField(
                value = phoneNumber,
                onValueChange = onPhoneNumber,
                countryCode = phoneCountryCode,
                onCountryCodeChange = onPhoneCountryCode,
                label = "Telefone / WhatsApp",
            )
        }
    }
}
