/*
 * Draws one centred installment option label whose colour and weight follow `isSelected`, and
 * leaves any background or click handling to the caller.
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnovo.android.theme.AppColors

@Composable
internal fun Step3InstallmentLabel(isSelected: Boolean, label: String) {
    // A selected label uses white text in bold; an unselected one uses the theme's primary text
    // colour at medium weight.
    val textColor = if (isSelected) Color.White else AppColors.textPrimary
    Text(
        text = label,
        modifier = Modifier.padding(vertical = 10.dp),
        color = textColor,
        fontSize = 11.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
        textAlign = TextAlign.Center
    )
}
