package com.dalnovo.android.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalnovo.android.theme.AppColors

@Composable
fun CompraPrimaryButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    loading: Boolean = false,
    icon: ImageVector? = null,
    trailingIcon: ImageVector? = null
) {
    CompraButton(text, onClick, enabled, loading, AppColors.primaryBlue, icon, trailingIcon, RoundedCornerShape(14.dp))
}

@Composable
fun CompraSuccessButton(
    text: String,
    onClick: () -> Unit,
    isLoading: Boolean = false,
    leadingIcon: ImageVector? = null
) {
    CompraButton(text, onClick, true, isLoading, AppColors.accentEmerald, leadingIcon, null, RoundedCornerShape(14.dp))
}

@Composable
fun AppButton(
    title: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    loading: Boolean = false,
    rounded: Boolean = false
) {
    CompraButton(title, onClick, enabled, loading, AppColors.primaryBlue, null, null, RoundedCornerShape(if (rounded) 28.dp else 10.dp))
}

@Composable
private fun CompraButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean,
    loading: Boolean,
    color: Color,
    icon: ImageVector?,
    trailingIcon: ImageVector?,
    shape: RoundedCornerShape
) {
    // A running action keeps the button disabled, so a second tap cannot send it twice.
    Button(
        onClick = onClick,
        enabled = enabled && !loading,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = shape,
        colors = ButtonDefaults.buttonColors(containerColor = color, contentColor = Color.White)
    ) {
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            icon?.let {
                Icon(it, contentDescription = null)
                Spacer(Modifier.width(8.dp))
            }
            Text(text, fontWeight = FontWeight.Bold)
            trailingIcon?.let {
                Spacer(Modifier.width(8.dp))
                Icon(it, contentDescription = null)
            }
        }
    }
}
