package com.dalnovo.android.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Savings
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

import com.dalnovo.android.components.CompraCard
import com.dalnovo.android.components.ContractStatusPill
import com.dalnovo.android.components.overflowMarquee
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.domain.model.User
import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.core.utils.Formatters

// Draws one contract as a card with its icon, title, counterparty and amounts.
@Composable
fun ContractListItem(
    contract: Contract, 
    currentUser: User?,
    onClick: () -> Unit
) {
    // Asset types are matched as exact strings, with two spellings accepted for electronics and
    // for loans; any other value gets the generic document icon in primary blue.
    val (assetIcon, assetColor) = when (contract.assetType) {
        "VEHICLE" -> Icons.Default.DirectionsCar to AppColors.primaryBlue
        "ELECTRONIC", "ELECTRONICS" -> Icons.Default.PhoneAndroid to Color(0xFF8B5CF6)
        "LOAN", "MONEY_LOAN" -> Icons.Default.Savings to AppColors.accentAmber
        "REAL_ESTATE" -> Icons.Default.Home to AppColors.accentEmerald
        else -> Icons.Default.Description to AppColors.primaryBlue
    }

    // A match on either the user id or the document number makes the viewer the creditor, so the
    // card then names the debtor as counterparty, and otherwise the creditor.
    val isCreditor = contract.creditorId == currentUser?.id || contract.creditorDocument == currentUser?.documentNumber
    val counterpartLabel = if (isCreditor) "Comprador (Devedor):" else "Vendedor (Credor):"
    val counterpartValue = if (isCreditor) contract.debtorName else contract.creditorName

    // The click handler covers the whole card, not just the title.
    CompraCard(Modifier.clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .background(assetColor, RoundedCornerShape(7.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // No content description, as the title text beside the icon already names the
                    // contract.
                    Icon(assetIcon, contentDescription = null, tint = Color.White, modifier = Modifier.size(17.dp))
                }
                Spacer(Modifier.width(12.dp))
                // The weight gives the title column all width left after the icon and status pill,
                // so the pill keeps its natural size.
                Column(modifier = Modifier.weight(1f)) {
                    // A missing or blank title falls back to "Produto"; the title stays on one
                    // line and scrolls as a marquee instead of wrapping.
                    Text(
                        contract.assetDetails?.assetTitle?.takeIf { it.isNotBlank() } ?: "Produto",
                        color = AppColors.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        modifier = Modifier.fillMaxWidth().overflowMarquee()
                    )
                    Text("#${contract.contractNumber}", color = AppColors.textSecondary, fontSize = 11.sp)
                }
                ContractStatusPill(status = contract.status)
            }

            HorizontalDivider(color = AppColors.borderLight)

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The counterparty column takes the leftover width, leaving the installment and
                // total column at its natural width on the right.
                Column(modifier = Modifier.weight(1f)) {
                    Text(counterpartLabel, color = AppColors.textSecondary, fontSize = 11.sp)
                    Text(counterpartValue, color = AppColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }

                Column(horizontalAlignment = Alignment.End) {
                    Text("${contract.totalInstallments}x parcelas", color = AppColors.textSecondary, fontSize = 11.sp)
                    Text(Formatters.formatCurrency(contract.totalAmount), color = AppColors.primaryBlue, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
