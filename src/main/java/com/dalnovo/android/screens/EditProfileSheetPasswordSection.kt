/*
 * Renders a password-change form inside a column: three password fields bound to caller-owned
 * MutableState values, and a button that validates them before calling onChangePassword. All state
 * is hoisted, so the caller keeps the typed values and the error text across recompositions and
 * decides where localErrorState is shown. The button's loading indicator follows
 * isChangingPassword, and the callback receives only the current and new password, never the
 * confirmation.
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalnovo.android.components.CompraPasswordField
import com.dalnovo.android.components.CompraPrimaryButton
import com.dalnovo.auth.domain.model.PasswordPolicy

@Composable
internal fun ColumnScope.EditProfileSheetPasswordSection(
    onChangePassword: (currentPassword: String, newPassword: String) -> Unit,
    isChangingPassword: Boolean,
    currentPasswordState: MutableState<String>,
    newPasswordState: MutableState<String>,
    confirmPasswordState: MutableState<String>,
    localErrorState: MutableState<String?>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        ProfileSectionTitle(
            title = "Alterar senha",
            icon = Icons.Default.VpnKey
        )
        // Each field writes every keystroke straight into its hoisted state, so the validation
        // below always reads the latest typed text.
        CompraPasswordField(
            value = currentPasswordState.value,
            onValueChange = { currentPasswordState.value = it },
            label = "Senha atual"
        )
        CompraPasswordField(
            value = newPasswordState.value,
            onValueChange = { newPasswordState.value = it },
            label = "Nova senha"
        )
        CompraPasswordField(
            value = confirmPasswordState.value,
            onValueChange = { confirmPasswordState.value = it },
            label = "Confirmar nova senha"
        )
        CompraPrimaryButton(
            text = "Alterar senha",
            onClick = {
                // Validate locally before requesting the password change
                localErrorState.value =
                    when {
                        // Checks run in order and the first failing one wins. For example, a blank
                        // current password together with a mismatched confirmation shows only
                        // "Digite a senha atual.". isBlank also rejects whitespace-only input.
                        currentPasswordState.value.isBlank() -> "Digite a senha atual."
                        // Acceptance depends only on PasswordPolicy.isValid, while the message
                        // spells out the rule by hand, so a policy change needs this text updated
                        // too.
                        !PasswordPolicy.isValid(newPasswordState.value) ->
                            "A nova senha deve ter pelo menos 6 caracteres, uma letra maiúscula, uma letra minúscula e um caractere especial."
                        // Plain string equality, so a trailing space in either field counts as a
                        // mismatch.
                        newPasswordState.value != confirmPasswordState.value ->
                            "A confirmação da nova senha não confere."
                        else -> null
                    }
                if (localErrorState.value == null) {
                    // This line is reached only when every check passed and the error was reset to
                    // null, which also clears any message left from an earlier attempt.
                    onChangePassword(
                        currentPasswordState.value,
                        newPasswordState.value
                    )
                }
            },
            loading = isChangingPassword,
            icon = Icons.Default.VpnKey
        )
    }
}
