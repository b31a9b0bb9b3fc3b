package com.dalnovo.android.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnovo.android.theme.AppColors

@Composable
private fun RegistrationProgress(step: Int) {
    Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The label follows step: 1, 2 and 3 have their own labels, and every other value,
            // including 4, 0 or anything out of range, shows the last label.
            Text(
                when (step) { 1 -> "DADOS DA CONTA"; 2 -> "FOTO DO PERFIL"; 3 -> "ENDEREÇO"; else -> "SEGURANÇA DE ACESSO" },
                color = AppColors.primaryBlue,
                fontSize = 11.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Text(
                "Etapa $step de 4",
                color = AppColors.textSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Progress is step divided by 4, so step 2 gives 0.5 and step 4 fills the bar. Step is not
        // clamped here. The 4 here must match the total in the counter text and the number of
        // labels.
        LinearProgressIndicator(
            progress = { step / 4f },
            modifier = Modifier
                .fillMaxWidth()
                .height(5.dp)
                .clip(CircleShape),
            color = AppColors.primaryBlue,
            trackColor = AppColors.borderLight
        )
    }
}

@Composable
private fun StepIntroduction(title: String, subtitle: String) {
    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text(
            title,
            color = AppColors.textPrimary,
            fontSize = 23.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            subtitle,
            color = AppColors.textSecondary,
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }
}
