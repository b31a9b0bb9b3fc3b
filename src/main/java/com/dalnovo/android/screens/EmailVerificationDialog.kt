/*
 * Runs a two-stage email verification dialog. The first press of the confirm button asks the
 * injected repository to send a code, and once that succeeds the same button submits the typed
 * code instead. Five remembered state values decide which label, icon, field and message appear.
 * Both network helpers launch in the composition's coroutine scope and hold isLoading true around
 * the repository call, which disables the buttons and blocks dismissal.
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.MarkEmailRead
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.domain.repository.AuthRepository
import com.dalnovo.core.utils.NetworkResult

import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * Dialogo funcional de verificacao de e-mail:
 *   1. Botao "Enviar codigo" solicita o envio do codigo
 *   2. Campo recebe os 6 digitos do e-mail
 *   3. Botao "Confirmar" envia o codigo para verificacao
 *
 * Erros sao apresentados com mensagens amigaveis (mapeados via
 * [toUserMessage]). Apos confirmado, chama [onVerified].
 */
@Composable
fun EmailVerificationDialog(
    email: String,
    onDismiss: () -> Unit,
    onVerified: () -> Unit,
    repository: AuthRepository = koinInject()
) {
    // Holds only digits, at most six, because onValueChange filters and truncates the input; for
    // example, typing "12a-345678" yields "123456".
    var code by remember { mutableStateOf("") }
    // Becomes true only after a successful code request and is never reset, so once set the dialog
    // stays in its confirmation stage.
    var codeRequested by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    var infoMessage by remember { mutableStateOf<String?>(null) }
    // Selects the colour of infoMessage. Each result branch sets it before assigning the message.
    var isErrorMessage by remember { mutableStateOf(false) }
    // Coroutines launched here are tied to this composition and are cancelled when the dialog
    // leaves it.
    val scope = rememberCoroutineScope()

    // Serves both the first send and the resend button. On success it shows the server's message,
    // falling back to a text naming the email when that message is blank. On failure codeRequested
    // is left unchanged, so a failed resend keeps the code field visible.
    fun requestCode() {
        scope.launch {
            isLoading = true
            // Clears the previous message so it does not remain on screen while the new call is
            // pending.
            infoMessage = null
            when (val result = repository.requestEmailVerification()) {
                is NetworkResult.Success -> {
                    codeRequested = true
                    isErrorMessage = false
                    infoMessage = result.data.message.ifBlank {
                        "Código enviado para $email."
                    }
                }
                is NetworkResult.Error -> {
                    isErrorMessage = true
                    infoMessage = result.error.toUserMessage()
                }
            }
            // Reset only after the result is handled, which keeps the buttons disabled for the
            // whole round trip.
            isLoading = false
        }
    }

    fun verifyCode() {
        // Repeats the button's enable check so that an incomplete code is never sent, whatever the
        // caller.
        if (code.length != 6) return
        scope.launch {
            isLoading = true
            infoMessage = null
            when (val result = repository.verifyEmail(code)) {
                is NetworkResult.Success -> {
                    isErrorMessage = false
                    infoMessage = "E-mail confirmado com sucesso."
                    // isLoading is still true when onVerified runs; it is cleared afterwards, at
                    // the end of the coroutine.
                    onVerified()
                }
                is NetworkResult.Error -> {
                    isErrorMessage = true
                    infoMessage = result.error.toUserMessage()
                }
            }
            isLoading = false
        }
    }

    // The outside-tap and back dismissal is ignored while a request is running, as is the "Fechar"
    // button.
    AlertDialog(
        onDismissRequest = { if (!isLoading) onDismiss() },
        confirmButton = {
            Button(
                onClick = {
                    if (codeRequested) {
                        // Reachable only when not loading and the code has exactly six digits;
                        // "12345", for example, keeps the button disabled.
                        verifyCode()
                    } else {
                        requestCode()
                    }
                },
                enabled = !isLoading && (!codeRequested || code.length == 6)
            ) {
                if (isLoading) {
                    // Shown inside the button beside the label, with a spacer separating the two,
                    // only while a request is pending.
                    CircularProgressIndicator(
                        modifier = Modifier
                            .width(18.dp)
                            .height(18.dp),
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(8.dp))
                }
                Text(if (codeRequested) "Confirmar" else "Enviar código")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isLoading) { Text("Fechar") }
        },
        icon = {
            Icon(
                imageVector = if (codeRequested) Icons.Filled.MarkEmailRead else Icons.Filled.Email,
                contentDescription = null,
                tint = AppColors.primaryBlue
            )
        },
        title = { Text("Verificar e-mail") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Enviaremos um código de seis dígitos para:",
                    fontSize = 13.sp
                )
                Text(
                    text = email,
                    color = AppColors.primaryBlue,
                    fontWeight = FontWeight.Bold
                )

                if (codeRequested) {
                    // Appears only in the second stage, after a code has been requested.
                    OutlinedTextField(
                        value = code,
                        onValueChange = { value ->
                            code = value.filter { it.isDigit() }.take(6)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Código de verificação") },
                        placeholder = { Text("000000") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                }

                // Success text uses the emerald accent and errors use the theme's error colour,
                // both driven by isErrorMessage.
                infoMessage?.let { message ->
                    Text(
                        text = message,
                        color = if (isErrorMessage) MaterialTheme.colorScheme.error else AppColors.accentEmerald,
                        fontSize = 12.sp
                    )
                }

                if (codeRequested) {
                    // A successful resend keeps the code the user has already typed, because
                    // requestCode never clears code.
                    TextButton(
                        onClick = { requestCode() },
                        enabled = !isLoading
                    ) { Text("Reenviar código") }
                }
            }
        }
    )
}
