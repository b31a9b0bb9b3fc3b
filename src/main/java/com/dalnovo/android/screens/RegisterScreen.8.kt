package com.dalnovo.android.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.core.utils.BrazilianDocumentValidator
import java.io.ByteArrayOutputStream
import java.util.Locale

@Composable
private fun PasswordRequirement(label: String, isMet: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
        Text(
            text = if (isMet) "✓" else "○",
            color = if (isMet) AppColors.accentEmerald else AppColors.textSecondary,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
        Text(label, color = if (isMet) AppColors.accentEmerald else AppColors.textSecondary, fontSize = 12.sp)
    }
}

fun isValidRegistrationEmail(value: String): Boolean {
    // Locale.ROOT keeps lowercasing the same on every device locale.
    val email = value.trim().lowercase(Locale.ROOT)
    // Dot rules are checked here because the regex alone allows them.
    if (email.length !in 3..254 || email.startsWith('.') || email.contains("..")) return false
    val local = email.substringBefore('@', "")
    // substringBefore returns "" when there is no '@', so a missing '@' fails here.
    if (local.isBlank() || local.length > 64 || local.endsWith('.')) return false
    return Regex("^[a-z0-9][a-z0-9.!#\$%&'*+/=?^_`{|}~-]*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,63}$")
        .matches(email)
}

private fun isValidDocument(type: DocumentType, value: String): Boolean = when (type) {
    DocumentType.PF -> BrazilianDocumentValidator.isValidCpf(value)
    DocumentType.PJ -> BrazilianDocumentValidator.isValidCnpj(value)
}

/** Downscaled/compressed photo data-URL: data:image/jpeg;base64,... */
fun prepareProfilePhoto(bitmap: Bitmap): PreparedProfilePhoto {
    val maxSide = 1024
    // Caps the longer side at 1024 and never upscales. A 4000x3000 photo gives scale 0.256 and
    // becomes 1024x768. The floor of 1 keeps a zero-sized bitmap from dividing by zero.
    val scale = (maxSide.toFloat() / maxOf(bitmap.width, bitmap.height).coerceAtLeast(1)).coerceAtMost(1f)
    val prepared = if (scale < 1f) {
        Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    } else bitmap
    val buffer = ByteArrayOutputStream()
    prepared.compress(Bitmap.CompressFormat.JPEG, 78, buffer)
    val encoded = Base64.encodeToString(buffer.toByteArray(), Base64.NO_WRAP)
    return PreparedProfilePhoto(prepared, "data:image/jpeg;base64,$encoded")
}

fun decodeProfilePhoto(dataUrl: String?): Bitmap? {
    if (dataUrl.isNullOrBlank()) return null
    return runCatching {
        // With no comma the whole string is decoded, so bare Base64 is also accepted. Malformed
        // Base64 or undecodable bytes yield null.
        val bytes = Base64.decode(dataUrl.substringAfter(','), Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }.getOrNull()
}
