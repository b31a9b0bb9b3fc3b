package com.dalnovo.android.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnovo.android.components.CompraCard
import com.dalnovo.android.components.CompraSectionHeader
import com.dalnovo.android.theme.AppColors

/**
 * Renders the profile photo step. A null bitmap means no photo has been chosen yet. hasError only
 * changes the border and status text; the caller decides when it is set.
 */
@Composable
private fun ProfilePhotoRegistrationStep(
    bitmap: Bitmap?,
    hasError: Boolean,
    onGallery: () -> Unit,
    onCamera: () -> Unit
) {
    StepIntroduction(
        title = "Adicione uma foto de perfil",
        subtitle = "Ela ser\u00e1 mostrada nas suas ofertas e negocia\u00e7\u00f5es para dar mais confian\u00e7a \u00e0 outra parte."
    )

    // The border depends only on hasError, not on whether a bitmap is present.
    CompraCard(borderColor = if (hasError) AppColors.accentRose else AppColors.borderLight) {
        Column(
            modifier = Modifier.padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            CompraSectionHeader(title = "Foto do perfil", symbol = Icons.Default.AddAPhoto)

            // The whole circle opens the gallery, just like the first button. Clipping comes
            // before background and clickable so the tint and the touch ripple follow the circle,
            // not the square bounds.
            Box(
                modifier = Modifier
                    .size(136.dp)
                    .clip(CircleShape)
                    .background(AppColors.primaryBlue.copy(alpha = 0.12f))
                    .clickable(onClick = onGallery),
                contentAlignment = Alignment.Center
            ) {
                if (bitmap != null) {
                    // Crop fills the 136dp circle by trimming the edges instead of leaving empty
                    // bands, whatever the photo's aspect ratio.
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = "Foto de perfil selecionada",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // Decorative placeholder with a null contentDescription; only a real photo is
                    // announced to accessibility services.
                    Icon(
                        imageVector = Icons.Default.Person,
                        contentDescription = null,
                        modifier = Modifier.size(58.dp),
                        tint = AppColors.primaryBlue
                    )
                }

                // Declared after the photo or placeholder, so the Box draws this badge on top of
                // it, anchored to the bottom-end corner.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(40.dp)
                        .background(AppColors.primaryBlue, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.PhotoLibrary,
                        contentDescription = null,
                        modifier = Modifier.size(21.dp),
                        tint = Color.White
                    )
                }
            }

            OutlinedButton(
                onClick = onGallery,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp)
            ) {
                Icon(imageVector = Icons.Default.PhotoLibrary, contentDescription = null, tint = AppColors.primaryBlue)
                Spacer(Modifier.width(8.dp))
                // The label switches to "Trocar foto" once a photo exists, since the same action
                // then replaces it.
                Text(
                    if (bitmap != null) "Trocar foto" else "Escolher da galeria",
                    fontWeight = FontWeight.SemiBold,
                    color = AppColors.primaryBlue
                )
            }

            OutlinedButton(
                onClick = onCamera,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp)
            ) {
                Icon(imageVector = Icons.Default.AddAPhoto, contentDescription = null, tint = AppColors.primaryBlue)
                Spacer(Modifier.width(8.dp))
                Text("Tirar nova foto", fontWeight = FontWeight.SemiBold, color = AppColors.primaryBlue)
            }

            Text(
                text = when {
                    // Order matters: a chosen photo takes priority over hasError, so the success
                    // text replaces the error text even while hasError is still true. The text
                    // colour below follows the same priority.
                    bitmap != null -> "Foto adicionada. Voc\u00ea pode troc\u00e1-la antes de continuar."
                    hasError -> "Adicione uma foto para continuar."
                    else -> "Escolha uma foto da galeria ou tire uma nova agora"
                },
                color = if (bitmap != null) AppColors.primaryBlue else if (hasError) AppColors.accentRose else AppColors.textSecondary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )

            Text(
                text = "Use uma foto em que seu rosto esteja vis\u00edvel.",
                color = AppColors.textSecondary,
                fontSize = 12.sp
            )
        }
    }
}
