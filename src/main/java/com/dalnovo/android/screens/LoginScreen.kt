package com.dalnovo.android.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalnovo.android.components.AppLogo
import com.dalnovo.android.components.CompraPasswordField
import com.dalnovo.android.components.CompraPrimaryButton
import com.dalnovo.android.components.CompraTextField
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.presentation.login.LoginEffect
import com.dalnovo.auth.presentation.login.LoginEvent
import com.dalnovo.auth.presentation.login.LoginViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun LoginScreen(
    onNavigateToDashboard: () -> Unit,
    onNavigateToRegister: () -> Unit,
    viewModel: LoginViewModel = koinViewModel()
) {
    val uiState by viewModel.state.collectAsStateWithLifecycle()

    LaunchedEffect(viewModel.effect) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is LoginEffect.NavigateToDashboard -> onNavigateToDashboard()
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background)
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Spacer(Modifier.height(24.dp))
        AppLogo(size = 72f)
        Spacer(Modifier.height(8.dp))
        Text("Entrar", color = AppColors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        CompraTextField(
            value = uiState.email,
            onValueChange = { viewModel.onEvent(LoginEvent.EmailChanged(it)) },
            label = "E-mail",
            leadingIcon = Icons.Default.Email,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )
        CompraPasswordField(
            value = uiState.password,
            onValueChange = { viewModel.onEvent(LoginEvent.PasswordChanged(it)) }
        )
        uiState.error?.let { Text(it, color = AppColors.accentRose, fontSize = 13.sp) }
        CompraPrimaryButton(
            text = "Entrar",
            onClick = { viewModel.onEvent(LoginEvent.Submit) },
            loading = uiState.isLoading,
            icon = Icons.AutoMirrored.Filled.Login
        )
        TextButton(onClick = onNavigateToRegister) {
            Text("Não tem conta? Criar conta", color = AppColors.primaryBlue, fontWeight = FontWeight.SemiBold)
        }
    }
}
