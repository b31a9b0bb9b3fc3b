package com.dalnovo.android.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.dalnovo.android.theme.AppColors

/**
 * Defines three fixed payment states, each with its own display title, theme color and icon, so
 * callers can render a status from the enum value alone.
 */
internal enum class PurchasePaymentHealth(
    val title: String,
    val color: Color,
    val icon: ImageVector
) {
    /**
     * Ordinal and compareTo follow this declaration order: UP_TO_DATE, DUE_SOON, OVERDUE.
     */
    UP_TO_DATE("Em dia", AppColors.accentEmerald, Icons.Default.CheckCircle),
    DUE_SOON("Vence em breve", AppColors.accentAmber, Icons.Default.Schedule),
    OVERDUE("Atrasado", AppColors.accentRose, Icons.Default.Error)
}
