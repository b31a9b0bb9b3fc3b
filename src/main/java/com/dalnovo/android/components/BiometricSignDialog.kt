/*
 * Runs a three-step Compose dialog that takes a camera selfie, then a finger-drawn rubric, then
 * shows a confirmation, and hands both to the caller as Base64 strings. BiometricSignDialog owns
 * all the state: step index, selfie bitmap and its JPEG text, the stroke point list, canvas size
 * and a processing flag. It passes parts of that state down to the three stateless step
 * composables. openCamera chooses between the permission and capture launchers, and the captured
 * preview is encoded with toBase64. On the final confirm, signatureBase64 replays the recorded
 * points, scaled from the on-screen canvas size, onto a fixed white bitmap and encodes it as PNG.
 */
package com.dalnovo.android.components

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Paint
import android.util.Base64
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.dalnovo.android.theme.AppColors
import java.io.ByteArrayOutputStream

/**
 * Step 0 is the selfie, step 1 the rubric and step 2 the confirmation. The caller gets the rubric
 * as PNG Base64 and the selfie as JPEG Base64 through onConfirmSign, and should pass isSigning
 * true while its request runs. The confirm lock lasts only while isSigning stays true after the
 * callback; if the caller never raises it, the effect below releases the lock on the next run.
 */
@Composable
fun BiometricSignDialog(
    onDismiss: () -> Unit,
    onConfirmSign: (rubricaBase64: String, selfieBase64: String) -> Unit,
    isSigning: Boolean = false,
) {
    // Stays within 0 to 2, because forward moves happen only below 2 and the decrementing back
    // button is shown only when the step is not 0.
    var currentStep by remember { mutableStateOf(0) }
    val context = LocalContext.current
    // The bitmap is kept for display in steps 0 and 2, and selfieBase64 is what gets sent; both
    // are set together by the camera callback and cleared together by onClear.
    var selfieBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var selfieBase64 by remember { mutableStateOf<String?>(null) }
    // Set only when the camera permission is refused, and cleared by the next successful capture.
    var cameraError by remember { mutableStateOf<String?>(null) }
    // Filled by RubricStep's onSizeChanged in pixels; it stays Zero if the rubric canvas was never
    // laid out, and signatureBase64 then uses a scale of 1.
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    var isProcessing by remember { mutableStateOf(false) }
    // A null entry marks the end of a stroke.
    val points = remember { mutableStateListOf<Offset?>() }
    // The caller's request has ended; if the dialog is still shown it failed, so it may be retried.
    // Keyed on isProcessing too: a quick request can start and end between two frames, and then
    // isSigning never reads true here.
    LaunchedEffect(isSigning, isProcessing) { if (isProcessing && !isSigning) isProcessing = false }

    // TakePicturePreview hands back a small bitmap, or null when the user backs out; on null the
    // previous selfie and any error stay as they were.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap != null) {
            selfieBitmap = bitmap
            selfieBase64 = bitmap.toBase64(Bitmap.CompressFormat.JPEG)
            cameraError = null
        }
    }
    // Reached only when openCamera found the permission missing; on a grant, the capture starts
    // right away so the user does not have to tap again.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            cameraLauncher.launch(null)
        } else {
            cameraError = "Permita o acesso à câmera para registrar a biometria facial."
        }
    }

    // Separators are not counted, so any strokes together need at least three recorded positions.
    // For example, one drag with a start offset and two move positions gives 3, which is more than
    // 2, and the button is enabled. Step 2 checks both inputs again.
    val canContinue = when (currentStep) {
        0 -> selfieBase64 != null
        1 -> points.count { it != null } > 2
        else -> selfieBase64 != null && points.count { it != null } > 2
    }

    // Outside taps and the system back gesture close the dialog only when no signing request is
    // pending.
    AlertDialog(
        onDismissRequest = { if (!isProcessing) onDismiss() },
        confirmButton = {
            Button(
                onClick = {
                    if (currentStep < 2) {
                        currentStep += 1
                    } else {
                        // This guard bails out before isProcessing is set, so a missing selfie
                        // leaves the button usable; canContinue already requires a selfie on this
                        // step.
                        val selfie = selfieBase64 ?: return@Button
                        // Set before the callback. While it is true, the confirm and back buttons
                        // are disabled and outside dismissal is ignored, until isSigning ends.
                        isProcessing = true
                        // points.toList() copies the state list, so the export works on a fixed
                        // snapshot of the strokes.
                        val rubrica = signatureBase64(points.toList(), canvasSize)
                        onConfirmSign(rubrica, selfie)
                    }
                },
                enabled = canContinue && !isProcessing,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (currentStep == 2) AppColors.accentEmerald else AppColors.primaryBlue
                ),
            ) {
                Text(if (currentStep == 2) "Finalizar e Assinar" else "Continuar")
            }
        },
        dismissButton = {
            if (currentStep == 0) {
                OutlinedButton(onClick = onDismiss, shape = RoundedCornerShape(12.dp)) { Text("Voltar") }
            } else {
                OutlinedButton(onClick = { currentStep -= 1 }, enabled = !isProcessing, shape = RoundedCornerShape(12.dp)) { Text("Voltar") }
            }
        },
        icon = {
            Icon(
                Icons.Default.Verified,
                contentDescription = null,
                tint = if (currentStep == 2) AppColors.accentEmerald else AppColors.primaryBlue
            )
        },
        title = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Assinatura Biométrica", fontSize = 19.sp, fontWeight = FontWeight.Bold)
                Text(
                    "Etapa ${currentStep + 1} de 3",
                    color = if (currentStep == 2) AppColors.accentEmerald else AppColors.primaryBlue,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        },
        text = {
            when (currentStep) {
                // Opening the camera needs both launchers, because the permission callback above
                // continues into the capture.
                0 -> FaceCaptureStep(
                    selfieBitmap = selfieBitmap,
                    error = cameraError,
                    onCapture = { openCamera(context, cameraLauncher, permissionLauncher) },
                    onClear = { selfieBitmap = null; selfieBase64 = null },
                )
                // The live state list is passed as is, so the drag handlers append to it directly
                // and each change redraws the canvas.
                1 -> RubricStep(
                    points = points,
                    onCanvasSizeChanged = { canvasSize = it },
                    onClear = { points.clear() },
                )
                else -> ConfirmationStep(selfieBitmap = selfieBitmap)
            }
        },
        shape = RoundedCornerShape(22.dp),
        containerColor = Color.White,
    )
}

/**
 * Shows the captured selfie with a "registered" badge, or a placeholder, plus an error line when
 * one is set. A single button calls onCapture while there is no photo and onClear once there is
 * one.
 */
@Composable
private fun FaceCaptureStep(
    selfieBitmap: Bitmap?,
    error: String?,
    onCapture: () -> Unit,
    onClear: () -> Unit,
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(
            "Registre sua selfie para comprovação de identidade e prova de vida.",
            color = AppColors.textSecondary,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )

        Box(
            modifier = Modifier
                .size(210.dp)
                .background(Color.White, RoundedCornerShape(22.dp))
                .border(1.dp, AppColors.borderLight, RoundedCornerShape(22.dp)),
            contentAlignment = Alignment.Center,
        ) {
            if (selfieBitmap != null) {
                Image(
                    bitmap = selfieBitmap.asImageBitmap(),
                    contentDescription = "Selfie registrada",
                    modifier = Modifier
                        .size(198.dp)
                        .clip(RoundedCornerShape(18.dp)),
                    contentScale = ContentScale.Crop,
                )
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 10.dp)
                        .background(Color.Black.copy(alpha = 0.62f), RoundedCornerShape(20.dp))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp), tint = AppColors.accentEmerald)
                    Spacer(Modifier.width(4.dp))
                    Text("Foto Registrada", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            } else {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.CameraAlt, contentDescription = null, modifier = Modifier.size(58.dp), tint = AppColors.primaryBlue.copy(alpha = 0.45f))
                    Text("Abra a câmera para tirar sua foto", color = AppColors.textSecondary, fontSize = 12.sp)
                }
            }
        }

        if (error != null) {
            Text(error, color = AppColors.accentRose, fontSize = 12.sp, textAlign = TextAlign.Center)
        }

        OutlinedButton(
            onClick = if (selfieBitmap == null) onCapture else onClear,
            shape = RoundedCornerShape(12.dp),
        ) {
            Icon(if (selfieBitmap == null) Icons.Default.CameraAlt else Icons.Default.Clear, contentDescription = null)
            Spacer(Modifier.width(6.dp))
            Text(if (selfieBitmap == null) "Tirar Foto / Selfie" else "Refazer Foto")
        }
    }
}

/**
 * Lets the user draw on a fixed-height canvas, recording each touch position into points, with
 * null entries between strokes, and renders them back as paths. It also reports the canvas pixel
 * size upward, so the export can scale the strokes.
 */
@Composable
private fun RubricStep(
    points: MutableList<Offset?>,
    onCanvasSizeChanged: (IntSize) -> Unit,
    onClear: () -> Unit,
) {
    // True after a single recorded position, so the "captured" label and the Limpar button can
    // appear while canContinue, which needs more than two positions, still keeps the confirm
    // button disabled.
    val hasStroke = points.any { it != null }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        Text(
            "Desenhe sua assinatura ou rubrica no quadro abaixo com o dedo.",
            modifier = Modifier.fillMaxWidth(),
            color = AppColors.textSecondary,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(190.dp)
                .background(Color.White, RoundedCornerShape(16.dp))
                .border(1.dp, if (hasStroke) AppColors.primaryBlue else AppColors.borderLight, RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .onSizeChanged(onCanvasSizeChanged)
                    .pointerInput(Unit) {
                        // Only onDragEnd appends the closing null; a cancelled drag leaves the
                        // last stroke open. onDragStart therefore adds a separator first when the
                        // list does not already end in one, so two strokes are never joined by a
                        // line.
                        detectDragGestures(
                            onDragStart = { offset ->
                                if (points.isNotEmpty() && points.last() != null) points.add(null)
                                points.add(offset)
                            },
                            onDragEnd = { points.add(null) },
                            onDrag = { change, _ ->
                                change.consume()
                                points.add(change.position)
                            },
                        )
                    },
            ) {
                // Replays the list one stroke at a time. For example, [A, B, null, C, D] draws the
                // path A to B when the null is reached, and C to D after the loop at the final
                // check.
                var path = Path()
                var hasPoint = false
                points.forEach { point ->
                    if (point == null) {
                        if (hasPoint) {
                            // Strokes are drawn 4 px wide here, while signatureBase64 uses 8 px on
                            // its larger fixed bitmap.
                            drawPath(path, color = Color(0xFF111111), style = Stroke(width = 4f, cap = StrokeCap.Round, join = StrokeJoin.Round))
                        }
                        path = Path()
                        hasPoint = false
                    } else {
                        // The first point after a separator, or the very first point, starts a new
                        // subpath; later points extend it with straight segments.
                        if (!hasPoint) {
                            path.moveTo(point.x, point.y)
                            hasPoint = true
                        } else {
                            path.lineTo(point.x, point.y)
                        }
                    }
                }
                // Draws the last stroke, which has no trailing null while the finger is still down
                // or after a cancelled drag.
                if (hasPoint) {
                    drawPath(path, color = Color(0xFF111111), style = Stroke(width = 4f, cap = StrokeCap.Round, join = StrokeJoin.Round))
                }
            }
            // The hint is drawn on top of the canvas only until the first point is recorded.
            if (!hasStroke) {
                Row(modifier = Modifier.align(Alignment.Center), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Draw, contentDescription = null, tint = AppColors.textTertiary)
                    Spacer(Modifier.width(6.dp))
                    Text("Assine aqui com o dedo", color = AppColors.textTertiary, fontSize = 12.sp)
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                if (hasStroke) "✓ Rubrica capturada" else "Aguardando traço...",
                modifier = Modifier.weight(1f),
                color = if (hasStroke) AppColors.accentEmerald else AppColors.textSecondary,
                fontSize = 12.sp,
            )
            IconButton(onClick = onClear, enabled = hasStroke) {
                Text("Limpar", color = AppColors.accentRose, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Read-only summary for the last step. The selfie thumbnail appears only when a bitmap is present,
 * while the spacer and text are always laid out.
 */
@Composable
private fun ConfirmationStep(selfieBitmap: Bitmap?) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
        Text(
            "Validade Jurídica: Lei 14.063/2020 e Art. 784, III do CPC.",
            modifier = Modifier.fillMaxWidth(),
            color = AppColors.textSecondary,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.accentEmeraldLight, RoundedCornerShape(14.dp))
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            if (selfieBitmap != null) {
                Image(
                    bitmap = selfieBitmap.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.size(74.dp).clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("Selfie e rubrica prontas", color = AppColors.textPrimary, fontWeight = FontWeight.Bold)
                Text("Assinatura Eletrônica Avançada", color = AppColors.accentEmerald, fontSize = 12.sp)
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.primaryBlueLight, RoundedCornerShape(12.dp))
                .padding(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(18.dp), tint = AppColors.primaryBlue)
            Spacer(Modifier.width(8.dp))
            Text(
                "O documento final conterá sua selfie, rubrica e carimbo de tempo para compor a trilha probatória.",
                color = AppColors.textSecondary,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * When the camera permission is already granted, the capture starts right away. Otherwise the
 * permission request is launched, and the dialog's permission callback starts the capture once it
 * is granted. The capture takes null because the TakePicturePreview input type is Void?.
 */
internal fun openCamera(
    context: Context,
    cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        cameraLauncher.launch(null)
    } else {
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

/**
 * Compresses into memory at quality 82, which applies to JPEG; PNG is lossless. The result of
 * compress is not checked. NO_WRAP yields one line of Base64 with no line breaks.
 */
internal fun Bitmap.toBase64(format: Bitmap.CompressFormat): String {
    val stream = ByteArrayOutputStream()
    compress(format, 82, stream)
    return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
}

/**
 * Rebuilds the rubric on a fixed 900 by 450 white ARGB bitmap, independent of screen density. Each
 * consecutive pair of points within a stroke becomes a line segment 8 px wide.
 */
private fun signatureBase64(points: List<Offset?>, sourceSize: IntSize): String {
    val width = 900
    val height = 450
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bitmap)
    canvas.drawColor(android.graphics.Color.WHITE)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.rgb(17, 17, 17)
        strokeWidth = 8f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        style = Paint.Style.STROKE
    }
    // Each axis is scaled on its own, so the drawing is stretched to fill the bitmap. For a 1080
    // by 475 px canvas, scaleX is 900/1080, about 0.833, and scaleY is 450/475, about 0.947. The
    // point (540, 237.5) then maps to (450, 225), the bitmap centre. A zero dimension falls back
    // to 1, which leaves coordinates unscaled.
    val scaleX = if (sourceSize.width > 0) width.toFloat() / sourceSize.width else 1f
    val scaleY = if (sourceSize.height > 0) height.toFloat() / sourceSize.height else 1f
    // Reset to null at each separator, so no segment bridges two strokes; a stroke holding a
    // single point draws nothing, since a line needs two points.
    var previous: Offset? = null
    points.forEach { point ->
        if (point == null) {
            previous = null
            return@forEach
        }
        previous?.let { from ->
            canvas.drawLine(from.x * scaleX, from.y * scaleY, point.x * scaleX, point.y * scaleY, paint)
        }
        previous = point
    }
    // PNG keeps the thin black strokes on white without lossy artifacts; the quality value passed
    // by toBase64 does not reduce it.
    return bitmap.toBase64(Bitmap.CompressFormat.PNG)
}
