/*
 * Renders a full-screen bottom sheet for editing the signed-in user's profile, photo and password,
 * and holds the validation and submission logic behind it. EditProfileSheet keeps each editable
 * field as Compose state and derives change flags from that state on every recomposition. It hands
 * both the state and the flags down to the form content and the password section. Photos reach
 * setProfilePhoto either from the gallery through loadGalleryPhoto or from the camera after
 * openCamera checks permission, and setProfilePhoto fills the preview bitmap and the base64 value
 * that submitProfile later sends. submitProfile validates first, may defer to the re-verification
 * dialog for verified users, and only then calls onSaveProfile.
 */
package com.dalnovo.android.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.dalnovo.android.components.CompraCard
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.model.User
import com.dalnovo.core.utils.BrazilianDocumentValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Takes the current user and the in-flight and error status from the caller, and reports intents
 * only through callbacks. onSaveProfile receives, in order: name, digits-only document, e-mail,
 * digits-only phone, address, current password or null, the re-verification acknowledgement, and
 * the photo data or null.
 */
@Composable
fun EditProfileSheet(
    currentUser: User,
    isUpdatingProfile: Boolean,
    isChangingPassword: Boolean,
    serverError: String?,
    onDismiss: () -> Unit,
    onSaveProfile: (
        String,
        String,
        String,
        String,
        String,
        String?,
        Boolean,
        String?
    ) -> Unit,
    onChangePassword: (String, String) -> Unit,
    onLogoutRequest: () -> Unit,
    onVerifyEmail: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Skipping the partially expanded state opens the sheet straight to full height, matching its
    // fillMaxSize modifier.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val isCompany = currentUser.documentType == DocumentType.PJ

    // Keyed on currentUser.id, so these drafts reset when a different user is shown but survive
    // recompositions and field updates for the same user. The password, photo and dialog states
    // below have no key and persist across a user change.
    val fullName = remember(currentUser.id) { mutableStateOf(currentUser.fullName) }
    val documentNumber = remember(currentUser.id) { mutableStateOf(currentUser.documentNumber) }
    val email = remember(currentUser.id) { mutableStateOf(currentUser.email) }
    val phone = remember(currentUser.id) { mutableStateOf(currentUser.phone) }
    val address = remember(currentUser.id) { mutableStateOf(currentUser.address) }
    val profilePassword = remember { mutableStateOf("") }
    val currentPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }

    val profileBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val profilePhotoBase64 = remember { mutableStateOf<String?>(null) }
    val showPasswordForm = remember { mutableStateOf(false) }
    val showReverificationConfirmation = remember { mutableStateOf(false) }
    val localError = remember { mutableStateOf<String?>(null) }

    // Comparisons ignore formatting: with a stored document "123.456.789-09" and a draft
    // "12345678909", both reduce to the same digits and documentChanged is false.
    val cleanDoc = documentNumber.value.filter(Char::isDigit)
    val documentChanged = cleanDoc != currentUser.documentNumber.filter(Char::isDigit)
    val emailChanged = email.value.trim().lowercase() != currentUser.email.lowercase()
    // Changing the e-mail or the document requires confirming the current password.
    val identityUnchanged = !emailChanged && !documentChanged
    val requiresCurrentPassword = !identityUnchanged
    // Name, document, e-mail or address changes trigger the re-verification dialog for verified
    // users. Phone changes do not.
    val changesVerifiedIdentityData = fullName.value.trim() != currentUser.fullName || documentChanged || emailChanged ||
        address.value.trim() != currentUser.address
    // Passed to the form content. Unlike the identity flags, it also counts changed phone digits
    // and a newly picked photo; profilePhotoBase64 is non-null only after setProfilePhoto has run.
    val hasProfileChanges = fullName.value.trim() != currentUser.fullName ||
        documentChanged ||
        emailChanged ||
        phone.value.filter(Char::isDigit) != currentUser.phone.filter(Char::isDigit) ||
        address.value.trim() != currentUser.address ||
        profilePhotoBase64.value != null

    // GetContent returns null when the picker is cancelled, and that case is silently ignored.
    // Decoding runs in a coroutine on the composition scope, so the result callback returns at
    // once.
    val galleryLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            scope.launch { loadGalleryPhoto(context, uri, scope, { profileBitmap.value = it }, { profilePhotoBase64.value = it }, { localError.value = it }) }
        }
    }

    // TakePicturePreview yields a small in-memory bitmap rather than a file. Unlike a cancelled
    // gallery pick, a null result here is reported as an error.
    val cameraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicturePreview()
    ) { bitmap ->
        if (bitmap != null) {
            setProfilePhoto(scope, { profileBitmap.value = it }, { profilePhotoBase64.value = it }, { localError.value = it }, bitmap)
        } else {
            localError.value = "A foto não foi capturada. Tente novamente."
        }
    }

    // Reached only through openCamera when the permission is missing. On grant the camera opens
    // immediately, so the user does not have to tap again.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            cameraLauncher.launch(null)
        } else {
            localError.value = "Autorize o acesso à câmera para tirar sua foto."
        }
    }

    // Swipe, back and the close button all end in onDismiss; whether the sheet stays shown is
    // decided by the caller.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier.fillMaxSize(),
        sheetState = sheetState,
        containerColor = AppColors.background,
        dragHandle = null
    ) {
        // imePadding combined with verticalScroll keeps lower fields reachable while the keyboard
        // is open.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Editar perfil",
                        color = AppColors.textPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "Dados pessoais e segurança",
                        color = AppColors.textSecondary,
                        fontSize = 13.sp
                    )
                }
                IconButton(onClick = onDismiss) {
                    Icon(
                        imageVector = ContratoIcons.Close,
                        contentDescription = "Fechar",
                        tint = AppColors.textSecondary
                    )
                }
            }

            CompraCard {
                // Receives the state holders themselves rather than their values, so edits made
                // inside flow back into the flags derived above on the next recomposition.
                EditProfileSheetColumnContent(fullName, isCompany, documentNumber, email, phone, address, requiresCurrentPassword, documentChanged, cleanDoc, changesVerifiedIdentityData, currentUser, onSaveProfile, hasProfileChanges, isUpdatingProfile, profileBitmap, galleryLauncher, context, cameraLauncher, cameraPermissionLauncher, profilePhotoBase64, profilePassword, localError, showReverificationConfirmation, onVerifyEmail)
            }

            HorizontalDivider(
                modifier = Modifier.padding(vertical = 4.dp),
                color = AppColors.borderLight
            )

            // Once shown, the password form stays open; nothing in this function sets
            // showPasswordForm back to false.
            if (!showPasswordForm.value) {
                Button(
                    onClick = { showPasswordForm.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppColors.primaryBlue.copy(alpha = 0.1f),
                        contentColor = AppColors.primaryBlue
                    )
                ) {
                    Text(
                        text = "Alterar senha da conta",
                        fontWeight = FontWeight.Bold
                    )
                }
            } else {
                CompraCard {
                    // Shares localError with the profile form, so a failure in either section
                    // replaces the single message shown near the bottom.
                    EditProfileSheetPasswordSection(onChangePassword, isChangingPassword, currentPassword, newPassword, confirmPassword, localError)
                }
            }

            OutlinedButton(
                onClick = onLogoutRequest,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = AppColors.accentRose
                )
            ) {
                Icon(imageVector = ContratoIcons.Logout, contentDescription = null)
                Spacer(modifier = Modifier.size(8.dp))
                Text(text = "Sair da conta", fontWeight = FontWeight.Bold)
            }

            // A local validation or photo message hides any serverError until it is cleared.
            // setProfilePhoto clears it, and so does a submitProfile call that passes validation.
            val visibleError = localError.value ?: serverError
            if (!visibleError.isNullOrBlank()) {
                Text(
                    text = visibleError,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = AppColors.accentRose.copy(alpha = 0.10f),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(12.dp),
                    color = AppColors.accentRose,
                    fontSize = 12.sp
                )
            }

            Spacer(modifier = Modifier.size(24.dp))
        }
    }

    // Drawn outside the sheet so it appears over it. Confirming re-runs submitProfile with the
    // acknowledgement set, which repeats validation and then skips the dialog branch.
    if (showReverificationConfirmation.value) {
        AlertDialog(
            onDismissRequest = { showReverificationConfirmation.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showReverificationConfirmation.value = false
                        submitProfile(changesVerifiedIdentityData, currentUser, onSaveProfile, cleanDoc, documentChanged, isCompany, requiresCurrentPassword, fullName, email, profilePassword, { localError.value = it }, { showReverificationConfirmation.value = it }, phone, address, profilePhotoBase64, true)
                    }
                ) { Text("Entendi, continuar") }
            },
            dismissButton = {
                TextButton(onClick = { showReverificationConfirmation.value = false }) {
                    Text("Cancelar")
                }
            },
            title = { Text("Nova verificação necessária") },
            text = {
                Text(
                    "Ao alterar nome, e-mail, CPF/CNPJ ou endereço, sua conta voltará para análise cadastral. Você poderá continuar, mas ofertas e pagamentos ficam bloqueados até a aprovação."
                )
            }
        )
    }
}

/**
 * Reads the picked content on the IO dispatcher. A null stream and undecodable data both end as a
 * null bitmap and the same message. A successful full-size decode is handed to setProfilePhoto,
 * which launches its own coroutine on scope.
 */
private suspend fun loadGalleryPhoto(context: Context, uri: Uri, scope: CoroutineScope, setProfileBitmap: (Bitmap?) -> Unit, setProfilePhotoBase64: (String?) -> Unit, setLocalError: (String?) -> Unit) {
    val bitmap = withContext(Dispatchers.IO) {
        context.contentResolver.openInputStream(uri)?.use { stream ->
            BitmapFactory.decodeStream(stream)
        }
    }
    if (bitmap == null) {
        setLocalError("Não foi possível abrir a foto selecionada.")
    } else {
        setProfilePhoto(scope, setProfileBitmap, setProfilePhotoBase64, setLocalError, bitmap)
    }
}

/**
 * Runs preparedProfilePhoto on the Default dispatcher, then publishes the preview bitmap, the
 * dataUrl string and a cleared error in the scope's own context. It launches and returns at once,
 * so callers get no result, and a later pick that finishes last overwrites an earlier one.
 */
internal fun setProfilePhoto(scope: CoroutineScope, setProfileBitmap: (Bitmap?) -> Unit, setProfilePhotoBase64: (String?) -> Unit, setLocalError: (String?) -> Unit, bitmap: Bitmap) {
    scope.launch {
        val prepared = withContext(Dispatchers.Default) { bitmap.preparedProfilePhoto() }
        setProfileBitmap(prepared.bitmap)
        setProfilePhotoBase64(prepared.dataUrl)
        setLocalError(null)
    }
}

/**
 * Requests CAMERA only when it is not already granted. cameraLauncher is launched with null
 * because TakePicturePreview takes no input.
 */
internal fun openCamera(context: Context, cameraLauncher: ActivityResultLauncher<Void?>, cameraPermissionLauncher: ActivityResultLauncher<String>) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        cameraLauncher.launch(null)
    } else {
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

/**
 * Checks run in order and the first failure wins: with the name "Al" and a bad e-mail, only the
 * name message is returned. The document is validated only when its digits changed, so an
 * unchanged stored value is never checked. The e-mail rule only requires an "@" followed by
 * non-blank text.
 */
private fun validateProfile(documentChanged: Boolean, isCompany: Boolean, cleanDoc: String, requiresCurrentPassword: Boolean, fullName: MutableState<String>, email: MutableState<String>, profilePassword: MutableState<String>): String? {
    return when {
        fullName.value.trim().length < 3 -> "Informe seu nome completo."
        !email.value.contains('@') || email.value.substringAfter('@').isBlank() -> "Informe um e-mail válido."
        documentChanged && isCompany && !BrazilianDocumentValidator.isValidCnpj(cleanDoc) -> "Informe um CNPJ válido."
        documentChanged && !isCompany && !BrazilianDocumentValidator.isValidCpf(cleanDoc) -> "Informe um CPF válido."
        // Demands the current password only when the e-mail or document changed, matching
        // requiresCurrentPassword.
        requiresCurrentPassword && profilePassword.value.isBlank() -> "Digite a senha atual para alterar e-mail ou CPF/CNPJ."
        else -> null
    }
}

/**
 * Validation always runs first, and its result is written to the error state, null on success. A
 * passing attempt therefore also clears an older message.
 */
internal fun submitProfile(changesVerifiedIdentityData: Boolean, currentUser: User, onSaveProfile: (String, String, String, String, String, String?, Boolean, String?) -> Unit, cleanDoc: String, documentChanged: Boolean, isCompany: Boolean, requiresCurrentPassword: Boolean, fullName: MutableState<String>, email: MutableState<String>, profilePassword: MutableState<String>, setLocalError: (String?) -> Unit, setShowDialog: (Boolean) -> Unit, phone: MutableState<String>, address: MutableState<String>, profilePhotoBase64: MutableState<String?>, acknowledgeVerificationReset: Boolean) {
    val error = validateProfile(documentChanged, isCompany, cleanDoc, requiresCurrentPassword, fullName, email, profilePassword)
    setLocalError(error)
    if (error != null) {
        return
    }
    // For a KYC-verified user whose name, document, e-mail or address changed, the first attempt
    // only opens the dialog, and the dialog's confirm calls back with acknowledgeVerificationReset
    // true. Unverified users, or verified users who changed only the phone or photo, save directly
    // with the flag false.
    if (changesVerifiedIdentityData && currentUser.isKycVerified && !acknowledgeVerificationReset) {
        setShowDialog(true)
        return
    }

    // Sends normalised values: trimmed text, digits-only document and phone, and a blank password
    // converted to null so the callee can tell that no password was typed.
    onSaveProfile(
        fullName.value.trim(),
        cleanDoc,
        email.value.trim(),
        phone.value.filter(Char::isDigit),
        address.value.trim(),
        profilePassword.value.ifBlank { null },
        acknowledgeVerificationReset,
        profilePhotoBase64.value
    )
}

/**
 * Heading row with a 20 dp tinted icon beside a bold 16 sp title. The icon's null
 * contentDescription leaves it out of accessibility output, so only the title is announced.
 */
@Composable
internal fun ProfileSectionTitle(title: String, icon: ImageVector) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = AppColors.primaryBlue
        )
        Text(
            text = title,
            color = AppColors.textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
