/*
 * Draws contract and installment statuses as small rounded badges with Portuguese labels. Each
 * status composable turns its enum value into a background color, a text color and a label, then
 * hands them to StatusBadge, which does all the drawing. This keeps both kinds of pill alike in
 * shape, border and type.
 */
package com.dalnovo.android.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnovo.android.theme.AppColors
import com.dalnovo.contracts.domain.model.ContractStatus
import com.dalnovo.contracts.domain.model.InstallmentStatus

@Composable
fun ContractStatusPill(status: ContractStatus) {
    // The when has no else branch, so a new ContractStatus value will not compile until it gets
    // its own colors and label here. The Triple unpacks in order: background, text color, label.
    val (bgColor, textColor, label) = when (status) {
        ContractStatus.DRAFT -> Triple(Color(0xFFF1F5F9), AppColors.textSecondary, "Rascunho")
        ContractStatus.PENDING_SIGNATURES -> Triple(AppColors.warningBackground, Color(0xFFB45309), "Aguardando Assinaturas")
        ContractStatus.PENDING_VALIDATION -> Triple(Color(0xFFEAF1FF), AppColors.primaryBlue, "Aguardando Validação")
        ContractStatus.ACTIVE -> Triple(AppColors.accentEmeraldLight, Color(0xFF047857), "Ativo / Em Dia")
        ContractStatus.COMPLETED -> Triple(AppColors.primaryBlueLight, AppColors.primaryBlue, "Quitado")
        ContractStatus.DEFAULTED -> Triple(Color(0xFFFEE2E2), Color(0xFFB91C1C), "Inadimplente")
        ContractStatus.CANCELLED -> Triple(Color(0xFFF1F5F9), Color(0xFF64748B), "Cancelado")
    }

    StatusBadge(label, bgColor, textColor)
}

@Composable
fun InstallmentStatusPill(status: InstallmentStatus) {
    val (bgColor, textColor, label) = when (status) {
        InstallmentStatus.PENDING -> Triple(Color(0xFFF1F5F9), AppColors.textSecondary, "A Vencer")
        InstallmentStatus.OVERDUE -> Triple(Color(0xFFFEE2E2), Color(0xFFB91C1C), "Em Atraso")
        InstallmentStatus.PROOF_SUBMITTED -> Triple(AppColors.warningBackground, Color(0xFFB45309), "Comprovante Anexado")
        // Two distinct statuses share one style and the label "Liquidada", so a user cannot tell
        // them apart on screen.
        InstallmentStatus.SETTLED, InstallmentStatus.PAID -> Triple(AppColors.accentEmeraldLight, Color(0xFF047857), "Liquidada")
        // Likewise, both of these statuses show as "Contestada" with the same orange colors.
        InstallmentStatus.CONTESTED, InstallmentStatus.DISPUTED -> Triple(Color(0xFFFFEDD5), Color(0xFFC2410C), "Contestada")
    }

    StatusBadge(label, bgColor, textColor)
}

@Composable
fun StatusBadge(label: String, bgColor: Color, textColor: Color) {
    // Background and border come before padding in the chain, so both cover the padded area around
    // the text.
    Box(
        modifier = Modifier
            .background(bgColor, RoundedCornerShape(12.dp))
            .border(1.dp, textColor.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = label,
            color = textColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
