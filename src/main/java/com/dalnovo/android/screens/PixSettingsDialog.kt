package com.dalnovo.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.model.PixKeyType
import com.dalnovo.auth.domain.model.User

@Composable
fun PixSettingsDialog(
    currentUser: User,
    isLoading: Boolean,
    onDismiss: () -> Unit,
    onSave: (String, PixKeyType) -> Unit
) {
    val documentPixType = if (currentUser.documentType == DocumentType.PJ) PixKeyType.CNPJ else PixKeyType.CPF
    val selectedType = remember { mutableStateOf(currentUser.pixKeyType ?: documentPixType) }
    val pixKey = remember { mutableStateOf(currentUser.pixKey.orEmpty()) }
    val typeOptions = listOf(
        documentPixType to "CPF / CNPJ",
        PixKeyType.EMAIL to "E-mail",
        PixKeyType.PHONE to "Celular",
        PixKeyType.RANDOM to "Aleatória"
    )

    AlertDialog(
        onDismissRequest = { if (!isLoading) onDismiss() },
        confirmButton = {
            Button(
                onClick = { onSave(pixKey.value.trim(), selectedType.value) },
                enabled = !isLoading && pixKey.value.isNotBlank(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AppColors.primaryBlue)
            ) { PixSettingsDialogButton(isLoading) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isLoading) { Text("Cancelar") }
        },
        title = { Text("Chave Pix para recebimentos", fontSize = 19.sp, fontWeight = FontWeight.Bold) },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                PixSettingsDialogContent(typeOptions, selectedType, pixKey)
                Text("USAR DADOS DO CADASTRO", color = AppColors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                PixSettingsDialogRows(currentUser.email, currentUser.phone, currentUser.documentNumber, documentPixType, selectedType, pixKey)
            }
        },
        shape = RoundedCornerShape(22.dp),
        containerColor = Color.White
    )
}
