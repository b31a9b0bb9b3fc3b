package com.dalnovo.android.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Pix
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalnovo.android.components.CompraCard
import com.dalnovo.android.components.RemoteImage
import com.dalnovo.android.theme.AppColors
import com.dalnovo.more.presentation.MoreMenuEvent
import com.dalnovo.more.presentation.MoreMenuUiState
import com.dalnovo.more.presentation.MoreMenuViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun MoreMenuScreen(
    onNavigateToLogin: () -> Unit,
    viewModel: MoreMenuViewModel = koinViewModel()
) {
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    var showEditProfile by remember { mutableStateOf(false) }
    var showPixSettings by remember { mutableStateOf(false) }
    var showEmailVerification by remember { mutableStateOf(false) }

    LaunchedEffect(viewModel) { viewModel.effect.collect(MoreMenuEffectCollector(onNavigateToLogin, context)) }
    val scope = rememberCoroutineScope()
    // A save that ends without an error closes the sheet or dialog it came from; a refusal leaves
    // it open with the message. The view model is busy by the time onEvent returns and its state
    // flow keeps the latest value, so this sees the save end even when it ends between two frames.
    fun closeWhenSaved(busy: (MoreMenuUiState) -> Boolean, close: () -> Unit) {
        scope.launch { if (viewModel.state.first { !busy(it) }.errorMessage == null) close() }
    }

    val user = uiState.currentUser
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text("Mais", color = AppColors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        if (user == null) {
            if (uiState.isLoading) CircularProgressIndicator(color = AppColors.primaryBlue)
            return@Column
        }
        CompraCard {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                RemoteImage(path = user.profilePictureUrl, fallbackIcon = Icons.Default.Person, modifier = Modifier.size(56.dp).clip(CircleShape))
                Column {
                    Text(user.fullName, color = AppColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    Text(user.email, color = AppColors.textSecondary, fontSize = 13.sp)
                }
            }
        }
        CompraCard {
            MoreMenuRow("Editar perfil", "Dados pessoais, senha e saída da conta", Icons.Default.ManageAccounts) { showEditProfile = true }
            MoreMenuRow("Chave Pix", user.pixKey ?: "Nenhuma chave cadastrada", Icons.Default.Pix) { showPixSettings = true }
        }
    }

    if (user == null) return
    if (showEditProfile) {
        EditProfileSheet(
            currentUser = user,
            isUpdatingProfile = uiState.isUpdatingProfile,
            isChangingPassword = uiState.isChangingPassword,
            serverError = uiState.errorMessage,
            onDismiss = { showEditProfile = false },
            onSaveProfile = { fullName, document, email, phone, address, currentPassword, acknowledge, photo ->
                viewModel.onEvent(MoreMenuEvent.UpdateProfile(fullName, document, email, phone, address, currentPassword, acknowledge, photo))
                closeWhenSaved({ it.isUpdatingProfile }) { showEditProfile = false }
            },
            onChangePassword = { current, new ->
                viewModel.onEvent(MoreMenuEvent.ChangePassword(current, new))
                closeWhenSaved({ it.isChangingPassword }) { showEditProfile = false }
            },
            onLogoutRequest = { viewModel.onEvent(MoreMenuEvent.Logout) },
            onVerifyEmail = { showEmailVerification = true }
        )
    }
    if (showEmailVerification) {
        EmailVerificationDialog(
            email = user.email,
            onDismiss = { showEmailVerification = false },
            onVerified = {
                showEmailVerification = false
                viewModel.onEvent(MoreMenuEvent.LoadUser)
            }
        )
    }
    if (showPixSettings) {
        PixSettingsDialog(
            currentUser = user,
            isLoading = uiState.isUpdatingPix,
            onDismiss = { showPixSettings = false },
            onSave = { key, type ->
                viewModel.onEvent(MoreMenuEvent.UpdatePixKey(key, type))
                closeWhenSaved({ it.isUpdatingPix }) { showPixSettings = false }
            }
        )
    }
}

@Composable
private fun MoreMenuRow(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(icon, contentDescription = null, tint = AppColors.primaryBlue)
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = AppColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = AppColors.textSecondary, fontSize = 12.sp)
        }
        Icon(Icons.Default.ChevronRight, contentDescription = null, tint = AppColors.textSecondary)
    }
}
