/*
 * Draws the brand block as a centred column: a rounded, shadowed logo image, a two-colour bold
 * wordmark, and an optional fixed subtitle. The size parameter, in dp, scales the image, its
 * corner radius and the wordmark font together, so the block keeps its proportions at any size.
 */
package com.dalnovo.android.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnovo.android.R
import com.dalnovo.android.theme.AppColors

@Composable
fun AppLogo(
    modifier: Modifier = Modifier,
    size: Float = 88f,
    showSubtitle: Boolean = true
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.app_logo),
            contentDescription = "CompraSegura Logo",
            modifier = Modifier
                .size(size.dp)
                .shadow(elevation = 10.dp, shape = RoundedCornerShape((size * 0.22f).dp))
                .clip(RoundedCornerShape((size * 0.22f).dp))
        )

        Spacer(modifier = Modifier.height(14.dp))

        Text(
            text = buildAnnotatedString {
                withStyle(style = SpanStyle(color = AppColors.PrimaryBlueDark, fontWeight = FontWeight.Bold)) {
                    append("Compra")
                }
                withStyle(style = SpanStyle(color = AppColors.PrimaryBlue, fontWeight = FontWeight.Bold)) {
                    append("Segura")
                }
            },
            fontSize = (size * 0.32f).sp
        )

        // When false, neither the subtitle nor its 4 dp spacer is drawn.
        if (showSubtitle) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "Contratos e Vendas com Reserva de Domínio",
                color = AppColors.TextSecondary,
                fontSize = 12.sp
            )
        }
    }
}
