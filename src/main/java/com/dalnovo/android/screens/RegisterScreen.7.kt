package com.dalnovo.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnovo.android.components.CompraCard
import com.dalnovo.android.components.CompraPasswordField
import com.dalnovo.android.components.CompraSectionHeader
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.domain.model.PasswordPolicy

/**
 * Stateless step: the caller holds both strings and updates them through the callbacks. Nothing
 * here compares password with confirmation.
 */
@Composable
private fun SecurityRegistrationStep(
    password: String,
    confirmation: String,
    onPasswordChanged: (String) -> Unit,
    onConfirmationChanged: (String) -> Unit
) {
    StepIntroduction(
        title = "Proteja o acesso à sua conta",
        subtitle = "Defina uma senha forte. Você poderá entrar assim que concluir o cadastro."
    )
    CompraCard {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            CompraSectionHeader(title = "Segurança de acesso", icon = Icons.Default.Lock)
            CompraPasswordField(password, onPasswordChanged, "Senha *")
            // Sits between the two fields and reads only the password, so the checklist is rebuilt
            // as each character is typed.
            PasswordRequirements(password)
            CompraPasswordField(confirmation, onConfirmationChanged, "Confirmar senha *")
        }
    }
}

/**
 * Only shows each rule's state. It blocks nothing.
 */
@Composable
private fun PasswordRequirements(password: String) {
    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text("Sua senha deve conter:", color = AppColors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        // The labels are fixed text while the checks come from PasswordPolicy. Changing the
        // policy's minimum means editing this label too.
        PasswordRequirement("Pelo menos 6 caracteres", PasswordPolicy.hasMinimumLength(password))
        PasswordRequirement("Uma letra maiúscula", PasswordPolicy.hasUppercaseLetter(password))
        PasswordRequirement("Uma letra minúscula", PasswordPolicy.hasLowercaseLetter(password))
        PasswordRequirement("Um caractere especial", PasswordPolicy.hasSpecialCharacter(password))
    }
}
