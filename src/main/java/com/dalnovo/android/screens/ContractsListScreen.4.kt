package com.dalnovo.android.screens

import androidx.compose.foundation.background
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
import androidx.compose.material.icons.filled.ShoppingBag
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
import com.dalnovo.android.theme.AppColors
import com.dalnovo.core.utils.Formatters
import com.dalnovo.offers.domain.model.SaleOffer

/**
 * Card for one offer whose negotiation request is awaiting a reply. The status texts are fixed
 * strings and do not depend on any field of the offer.
 */
@Composable
private fun PendingNegotiationRequestItem(offer: SaleOffer) {
    CompraCard {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Top alignment keeps the icon and badge level with the first line when the title
            // wraps.
            Row(
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .background(AppColors.primaryBlue, RoundedCornerShape(7.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon is decorative, so it has no description. The title text beside it
                    // carries the meaning.
                    Icon(
                        Icons.Default.ShoppingBag,
                        contentDescription = null,
                        modifier = Modifier.size(17.dp),
                        tint = Color.White
                    )
                }
                Spacer(modifier = Modifier.width(12.dp))
                // The weight gives this column the width left after the icon, the spacer and the
                // badge, so a long title wraps instead of pushing the badge out of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = offer.title, fontWeight = FontWeight.Bold, color = AppColors.textPrimary)
                    Text(
                        text = "Oferta #${offer.code}",
                        fontSize = 11.sp,
                        color = AppColors.textSecondary
                    )
                }
                // The background comes before the padding so the tinted pill also covers the
                // padding. In the other order it would cover only the text.
                Text(
                    text = "Solicitação enviada",
                    color = AppColors.primaryBlue,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .background(AppColors.primaryBlue.copy(alpha = 0.12f), RoundedCornerShape(20.dp))
                        .padding(horizontal = 8.dp, vertical = 5.dp)
                )
            }
            HorizontalDivider(color = AppColors.borderLight)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column {
                    Text(text = "Vendedor:", fontSize = 11.sp, color = AppColors.textSecondary)
                    Text(text = offer.sellerName, fontWeight = FontWeight.SemiBold, color = AppColors.textPrimary)
                }
                // End alignment lines the label and the amount up against the card's right edge.
                Column(horizontalAlignment = Alignment.End) {
                    Text(text = "Aguardando resposta", fontSize = 11.sp, color = AppColors.textSecondary)
                    Text(
                        text = Formatters.formatCurrency(offer.totalAmount),
                        fontWeight = FontWeight.Bold,
                        color = AppColors.primaryBlue
                    )
                }
            }
        }
    }
}
