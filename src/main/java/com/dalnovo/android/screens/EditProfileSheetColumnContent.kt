/*
 * Renders the edit-profile form inside a parent column: a photo picker, an e-mail verification
 * status row, the editable profile fields, an optional current-password field and a save button.
 * Every form value lives in a MutableState owned by the caller, and each field writes back into
 * its holder on every change, so the caller always sees the latest edits. Photo selection goes out
 * through the gallery, camera and camera-permission launchers; this code only reads the results
 * back through profileBitmap and profilePhotoBase64. Saving passes the states and the caller's
 * precomputed flags to submitProfile, which reports back by setting localError and
 * showReverificationConfirmation.
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnovo.android.components.CompraPrimaryButton
import com.dalnovo.android.components.CompraDocumentField
import com.dalnovo.android.components.CompraPasswordField
import com.dalnovo.android.components.CompraPhoneField
import com.dalnovo.android.components.CompraTextField
import com.dalnovo.android.components.RemoteImage
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.domain.model.User

/**
 * Being a ColumnScope extension, this can only be called inside a Column; it emits its own padded
 * Column with 14.dp between sections. Derived values such as documentChanged, cleanDocument,
 * changesVerifiedIdentityData and hasProfileChanges come from the caller and are not recomputed
 * here, so they must match the current field states.
 */
@Composable
internal fun ColumnScope.EditProfileSheetColumnContent(fullName: MutableState<String>, isCompany: Boolean, documentNumber: MutableState<String>, email: MutableState<String>, phone: MutableState<String>, address: MutableState<String>, requiresCurrentPassword: Boolean, documentChanged: Boolean, cleanDocument: String, changesVerifiedIdentityData: Boolean, currentUser: User, onSaveProfile: (String, String, String, String, String, String?, Boolean, String?) -> Unit, hasProfileChanges: Boolean, isUpdatingProfile: Boolean, profileBitmap: MutableState<android.graphics.Bitmap?>, galleryLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>, context: android.content.Context, cameraLauncher: androidx.activity.compose.ManagedActivityResultLauncher<Void?, android.graphics.Bitmap?>, cameraPermissionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>, profilePhotoBase64: MutableState<String?>, profilePassword: MutableState<String>, localError: MutableState<String?>, showReverificationConfirmation: MutableState<Boolean>, onVerifyEmail: () -> Unit): Unit = Column (modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
    ProfileSectionTitle(title = "Perfil", icon = Icons.Default.Person)
    Column (modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Box (contentAlignment = Alignment.TopStart) {
            // A freshly picked or captured bitmap takes precedence over the stored remote picture,
            // so the preview switches as soon as profileBitmap is set. The `!!` relies on the null
            // check just above, which reads the same state value.
            if (profileBitmap.value != null) {
                Image (bitmap = profileBitmap.value!!.asImageBitmap(), contentDescription = "Foto de perfil selecionada", modifier = Modifier.size(104.dp).clip(CircleShape), contentScale = ContentScale.Crop)
            } else {
                // When there is no local bitmap, the user's stored profilePictureUrl is shown,
                // with a white person icon on blue as the fallback.
                RemoteImage (path = currentUser.profilePictureUrl, fallbackIcon = Icons.Default.Person, modifier = Modifier.size(104.dp).clip(CircleShape), backgroundColor = AppColors.PrimaryBlue, fallbackTint = Color.White)
            }
            // The camera badge sits on the bottom-end corner of the 104.dp avatar. It has no click
            // handler and a null contentDescription, so changing the photo only works through the
            // two buttons below.
            Box (modifier = Modifier.size(34.dp).align(Alignment.BottomEnd).background(AppColors.PrimaryBlue, CircleShape), contentAlignment = Alignment.Center) {
                Icon (imageVector = Icons.Default.AddAPhoto, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
            }
        }
        Spacer(modifier = Modifier.size(10.dp))
        Row (horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            OutlinedButton(onClick = { galleryLauncher.launch("image/*") }, shape = RoundedCornerShape(12.dp)) {
                Text(text = "Escolher da galeria", fontWeight = FontWeight.Bold)
            }
            // Permission is checked at the moment of the tap. The camera launcher, which takes no
            // input and hence null, opens right away only if CAMERA is already granted. Otherwise
            // this tap only requests the permission, and any later step depends on the permission
            // launcher's own callback.
            OutlinedButton(onClick = {
                val hasPermission = context.checkSelfPermission(android.Manifest.permission.CAMERA) == android.content.pm.PackageManager.PERMISSION_GRANTED
                if (hasPermission) {
                    cameraLauncher.launch(null)
                } else {
                    cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
                }
            }, shape = RoundedCornerShape(12.dp)) {
                Text(text = "Tirar foto", fontWeight = FontWeight.Bold)
            }
        }
        // The hint depends on profilePhotoBase64, not on profileBitmap. "Ready to save" appears in
        // emerald only once an encoded payload exists; until then the blue prompt stays.
        Text(
            text = if (profilePhotoBase64.value != null) "Nova foto pronta para salvar" else "Escolha uma foto da galeria ou tire uma nova",
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            color = if (profilePhotoBase64.value != null) AppColors.AccentEmerald else AppColors.PrimaryBlue,
        )
    }
    // While pending, the row opens the e-mail confirmation.
    Row (modifier = Modifier.fillMaxWidth().background(AppColors.AccentEmerald.copy(alpha = 0.1f), RoundedCornerShape(12.dp)).clickable(enabled = !currentUser.emailVerified, onClick = onVerifyEmail).padding(12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // The icon tint, title, subtitle and counter all switch on the same emailVerified flag, so
        // they always agree with one another and with whether the row is clickable.
        Icon(imageVector = Icons.Default.CheckCircle, contentDescription = null, tint = if (currentUser.emailVerified) AppColors.AccentEmerald else AppColors.AccentAmber)
        Spacer(modifier = Modifier.width(9.dp))
        Column (modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = if (currentUser.emailVerified) "E-mail confirmado" else "Confirmação de e-mail pendente", fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(text = if (currentUser.emailVerified) "A validação de identidade está disponível na tela inicial." else "Confirme o e-mail para iniciar negociações.", fontSize = 10.sp, color = AppColors.TextSecondary)
        }
        // The counter treats e-mail confirmation as a single step: it shows "1/1" when the e-mail
        // is verified and "0/1" otherwise.
        Text(text = if (currentUser.emailVerified) "1/1" else "0/1", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = AppColors.AccentEmerald)
    }
    // Only the label changes with isCompany. For a company the same fullName state holds the
    // corporate name.
    CompraTextField(value = fullName.value, onValueChange = { fullName.value = it }, label = if (isCompany) "Razão social / Nome" else "Nome completo", leadingIcon = Icons.Default.Person)
    // The document field is given isCompany as well, so its expected document type changes along
    // with the name label.
    CompraDocumentField(value = documentNumber.value, onValueChange = { documentNumber.value = it }, isCompany = isCompany)
    CompraTextField(value = email.value, onValueChange = { email.value = it }, label = "E-mail", leadingIcon = Icons.Default.Email, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
    CompraPhoneField(value = phone.value, onValueChange = { phone.value = it })
    CompraTextField(value = address.value, onValueChange = { address.value = it }, label = "Endereço completo", leadingIcon = Icons.Default.Home, singleLine = false)
    // The password field appears only when the caller says a current password is required. Hiding
    // it does not clear profilePassword, so an earlier entry stays in state.
    if (requiresCurrentPassword) {
        CompraPasswordField(value = profilePassword.value, onValueChange = { profilePassword.value = it }, label = "Senha atual")
        // The notice states that e-mail or CPF/CNPJ changes need the current password; the
        // condition behind it is requiresCurrentPassword, which comes from the caller.
        Text("Por segurança, confirme sua senha antes de alterar e-mail ou CPF/CNPJ.", fontSize = 11.sp, color = AppColors.TextSecondary)
    }
    // This button always submits with acknowledgeVerificationReset = false. The confirmation flag
    // and localError are handed to submitProfile along with the field values. While
    // isUpdatingProfile is true the button shows its loading state.
    CompraPrimaryButton(text = "Salvar informações", onClick = { submitProfile(changesVerifiedIdentityData, currentUser, onSaveProfile, cleanDocument, documentChanged, isCompany, requiresCurrentPassword, fullName, email, profilePassword, { localError.value = it }, { showReverificationConfirmation.value = it }, phone, address, profilePhotoBase64, acknowledgeVerificationReset = false) }, enabled = hasProfileChanges, loading = isUpdatingProfile, icon = Icons.Default.Save)
}
