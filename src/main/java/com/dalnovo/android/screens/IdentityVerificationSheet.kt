package com.dalnovo.android.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalnovo.android.components.CompraCard
import com.dalnovo.android.components.CompraSectionHeader
import com.dalnovo.android.theme.AppColors
import com.dalnovo.identity.domain.model.IdentityDocumentUpload
import com.dalnovo.identity.domain.model.IdentityVerificationStatus
import com.dalnovo.identity.presentation.IdentityVerificationEvent
import com.dalnovo.identity.presentation.IdentityVerificationViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.compose.viewmodel.koinViewModel
import java.io.File

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IdentityVerificationSheet(
    onNavigateBack: () -> Unit,
    viewModel: IdentityVerificationViewModel = koinViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state = viewModel.state.collectAsStateWithLifecycle()
    val step = remember { mutableStateOf(0) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // What the camera wrote or the gallery handed over, read only when the documents are sent.
    val captures = remember { mutableStateMapOf<CaptureItem, Uri>() }
    var documentType by remember { mutableStateOf("RG") }
    var cameraUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    val item = CaptureItem.entries[step.value]

    LaunchedEffect(viewModel) {
        viewModel.onEvent(IdentityVerificationEvent.Load)
        viewModel.effect.collect(IdentityVerificationEffectCollector(step, errorMessage))
    }

    // Full-size pictures: the camera writes into a file of ours (xml/identity_file_paths).
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        cameraUri?.takeIf { saved }?.let { captures[item] = it }
    }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            cameraUri?.let { cameraLauncher.launch(it) }
        } else {
            Toast.makeText(context, "Permita o acesso à câmera para fotografar o documento.", Toast.LENGTH_SHORT).show()
        }
    }
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) captures[item] = uri
    }

    fun openCamera() {
        val file = File(context.cacheDir, "identity/${item.kind.name.lowercase()}.jpg").apply { parentFile?.mkdirs() }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        cameraUri = uri
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraLauncher.launch(uri)
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    fun submit() {
        errorMessage.value = null
        val picked = captures.toMap()
        scope.launch {
            val documents = withContext(Dispatchers.IO) {
                picked.map { (capture, uri) ->
                    IdentityDocumentUpload(capture.kind, "${capture.kind.name.lowercase()}.jpg", readBase64(context, uri))
                }
            }
            viewModel.onEvent(IdentityVerificationEvent.Submit(documents, documentType))
        }
    }

    ModalBottomSheet(
        onDismissRequest = onNavigateBack,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = AppColors.background,
        tonalElevation = 0.dp
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text("Verificação de identidade", color = AppColors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            val verification = state.value.verification
            CompraCard {
                Text("Situação: ${statusLabel(verification.status)}", color = AppColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                verification.decisionReason?.let { Text(it, color = AppColors.textSecondary, fontSize = 13.sp) }
                if (verification.correctionKinds.isNotEmpty()) {
                    val titles = CaptureItem.entries.filter { it.kind in verification.correctionKinds }.joinToString { it.title }
                    Text("Reenvie: $titles", color = AppColors.accentAmber, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            (errorMessage.value ?: state.value.errorMessage)?.let { Text(it, color = AppColors.error, fontSize = 13.sp) }

            if (state.value.isLoading) {
                CircularProgressIndicator(color = AppColors.primaryBlue)
            } else if (verification.status !in listOf(IdentityVerificationStatus.SUBMITTED, IdentityVerificationStatus.IN_REVIEW, IdentityVerificationStatus.VERIFIED)) {
                Text("Etapa ${step.value + 1} de ${CaptureItem.entries.size}", color = AppColors.textSecondary, fontSize = 12.sp)
                CompraCard {
                    CompraSectionHeader(item.title, item.icon)
                    Text(item.guidance, color = AppColors.textSecondary, fontSize = 13.sp)
                    if (item in captures) Text("Foto adicionada", color = AppColors.accentEmerald, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = ::openCamera) { Text("Câmera") }
                        OutlinedButton(onClick = { galleryLauncher.launch("image/*") }) { Text("Galeria") }
                    }
                }
                if (item == CaptureItem.FRONT) {
                    Text("Tipo de documento", color = AppColors.textSecondary, fontSize = 12.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        listOf("RG", "CNH").forEach { type ->
                            FilterChip(selected = documentType == type, onClick = { documentType = type }, label = { Text(type) })
                        }
                    }
                }
                Button(
                    onClick = { if (step.value < CaptureItem.entries.lastIndex) step.value++ else submit() },
                    enabled = !state.value.isSubmitting,
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.primaryBlue, contentColor = Color.White)
                ) {
                    with(SubmitButtonContent(CaptureItem.entries.size, state, step)) { Content() }
                }
                if (step.value > 0) TextButton(onClick = { step.value-- }) { Text("Voltar") }
            }
            TextButton(onClick = onNavigateBack) { Text("Fechar") }
        }
    }
}

private fun statusLabel(status: IdentityVerificationStatus): String = when (status) {
    IdentityVerificationStatus.NOT_STARTED -> "não iniciada"
    IdentityVerificationStatus.SUBMITTED -> "enviada"
    IdentityVerificationStatus.IN_REVIEW -> "em análise"
    IdentityVerificationStatus.ACTION_REQUIRED -> "correções solicitadas"
    IdentityVerificationStatus.VERIFIED -> "verificada"
    IdentityVerificationStatus.REJECTED -> "recusada"
}

private fun readBase64(context: Context, uri: Uri): String =
    context.contentResolver.openInputStream(uri)?.use { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) }.orEmpty()
