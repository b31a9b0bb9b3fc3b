/*
 * Draws the content of a row-scoped button: a small white spinner while loading, or else a white
 * check icon, a gap and the bold label "Salvar Chave Pix".
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.PixSettingsDialogButton(isLoading: Boolean) {
    // The early return makes the spinner replace the icon and label entirely instead of appearing
    // next to them.
    if (isLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
        return
    }

    // With a null contentDescription, accessibility services skip the icon and read only the text
    // beside it.
    Icon(Icons.Default.CheckCircle, contentDescription = null, tint = Color.White)
    Spacer(modifier = Modifier.width(8.dp))
    Text(
        text = "Salvar Chave Pix",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}
