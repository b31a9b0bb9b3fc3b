/*
 * Renders the body of a Pix settings dialog: a horizontally scrolling row of key-type chips, then
 * a text field for the key itself. Both values live in MutableState objects owned by the caller,
 * so tapping a chip or typing writes straight into that state, recomposes this content, and leaves
 * the final values for the caller to read.
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnovo.android.components.CompraTextField
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.domain.model.PixKeyType

/**
 * Each typeOptions entry pairs the type stored on tap with its chip label, and the list order is
 * the display order.
 */
@Composable
internal fun PixSettingsDialogContent(
    typeOptions: List<Pair<PixKeyType, String>>,
    selectedType: MutableState<PixKeyType>,
    pixKey: MutableState<String>
) {
    Text("TIPO DE CHAVE PIX", color = AppColors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    // The horizontal scroll keeps every chip on one line, so long option lists overflow sideways
    // instead of wrapping.
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .background(AppColors.borderLight.copy(alpha = 0.6f), RoundedCornerShape(14.dp))
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Example: if selectedType is CNPJ and the "CPF / CNPJ" chip is paired with CPF, that chip
        // still shows as selected, and tapping it overwrites CNPJ with CPF.
        typeOptions.forEach { (type, label) ->
            // The combined "CPF / CNPJ" chip stays selected for either document type
            val selected = selectedType.value == type ||
                (
                    label == "CPF / CNPJ" &&
                        listOf(PixKeyType.CPF, PixKeyType.CNPJ).contains(selectedType.value)
                )
            // Clip comes before background so the white highlight takes the rounded shape, and
            // clickable sits before padding so the padded area is tappable too.
            Box(
                Modifier
                    .clip(RoundedCornerShape(11.dp))
                    .background(if (selected) Color.White else Color.Transparent)
                    .clickable { selectedType.value = type }
                    .padding(horizontal = 13.dp, vertical = 8.dp)
            ) {
                Text(label, fontSize = 12.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
            }
        }
    }
    Text("CHAVE PIX *", color = AppColors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    // Each keystroke is stored as typed, with no formatting or check against the selected key type
    // here.
    CompraTextField(
        value = pixKey.value,
        onValueChange = {
            pixKey.value = it
        },
        label = "Chave Pix",
        placeholder = "Informe ou ajuste sua chave Pix"
    )
}
