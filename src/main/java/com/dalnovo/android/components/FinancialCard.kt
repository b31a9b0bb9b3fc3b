/*
 * Renders a white rounded card that summarizes one receivable or payable amount, with an accent
 * icon and title on top, the pending amount in large type, and the total below a divider. The
 * caller passes a total and a received value; the card derives the pending figure from them and
 * never stores any state.
 */
package com.dalnovo.android.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnovo.android.theme.AppColors
import com.dalnovo.core.utils.Formatters

@Composable
fun FinancialCard(
    title: String,
    total: Double,
    received: Double,
    isReceivable: Boolean,
    modifier: Modifier = Modifier
) {
    // Receivable cards get the emerald accent with a down arrow, and payable cards get the primary
    // blue with an up arrow.
    val accentColor = if (isReceivable) AppColors.AccentEmerald else AppColors.PrimaryBlue
    val icon = if (isReceivable) Icons.Filled.ArrowDownward else Icons.Filled.ArrowUpward
    // Clamped so overpayment never shows a negative pending amount: total 100.0 with received
    // 120.0 gives -20.0, which is shown as 0.0.
    val pending = (total - received).coerceAtLeast(0.0)

    // The caller's modifier comes first, so its sizing applies outside the background, border and
    // padding, and the shared 14.dp radius keeps fill and border aligned.
    Box(
        modifier = modifier
            .background(Color.White, RoundedCornerShape(14.dp))
            .border(1.dp, AppColors.BorderLight, RoundedCornerShape(14.dp))
            .padding(14.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Icon on a tinted rounded square
                Box(modifier = Modifier.size(32.dp).background(accentColor.copy(alpha = 0.12f), RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) { Icon(icon, null, Modifier.size(18.dp), tint = accentColor) }
                Spacer(Modifier.width(8.dp))
                // Single-line title with marquee on overflow
                Text(title, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = AppColors.TextSecondary, softWrap = false, maxLines = 1, modifier = Modifier.weight(1f).overflowMarquee())
            }
            Spacer(Modifier.height(10.dp))
            // The headline is the pending amount, not the total.
            Text(Formatters.formatCurrency(pending), fontSize = 18.sp, fontWeight = FontWeight.Bold, color = AppColors.TextPrimary)
            Text("Pendente", fontSize = 11.sp, color = AppColors.TextSecondary)
            Spacer(Modifier.height(8.dp))
            HorizontalDivider(color = AppColors.BorderLight)
            Spacer(Modifier.height(6.dp))
            // The total is shown unclamped, so it can be smaller than total plus nothing pending
            // when received exceeds it.
            Text("Total: ${Formatters.formatCurrency(total)}", fontSize = 11.sp, color = AppColors.TextSecondary)
        }
    }
}
