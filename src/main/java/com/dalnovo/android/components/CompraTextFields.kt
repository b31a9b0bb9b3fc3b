/*
 * Provides Material 3 outlined text fields in a shared style: a general field, plus fields for
 * CPF, CPF or CNPJ, phone, CEP and password, and a helper that maps cursor offsets between raw
 * digits and masked text. Each digit field keeps the caller's value as raw digits. It filters the
 * value to digits and caps its length before display, then filters and caps again in onValueChange
 * before handing it back, so the masks drawn by the visual transformations never reach the
 * caller's state. Validity is checked through BrazilianUtils on each recomposition and only
 * changes icons, error state and border colors. The phone field holds a local open flag for its
 * dial-code menu, which lists the private phoneCountries.
 */
package com.dalnovo.android.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnovo.android.theme.AppColors
import com.dalnovo.android.utils.BrazilianUtils

// Países disponíveis no seletor de DDI
private val phoneCountries = listOf(
    PhoneCountry("Brasil", "+55"),
    PhoneCountry("Argentina", "+54"),
    PhoneCountry("Chile", "+56"),
    PhoneCountry("Colômbia", "+57"),
    PhoneCountry("México", "+52"),
    PhoneCountry("Estados Unidos", "+1"),
    PhoneCountry("Canadá", "+1"),
    PhoneCountry("Portugal", "+351"),
    PhoneCountry("Espanha", "+34"),
    PhoneCountry("França", "+33"),
    PhoneCountry("Reino Unido", "+44"),
    PhoneCountry("Alemanha", "+49"),
    PhoneCountry("Itália", "+39"),
    PhoneCountry("Moçambique", "+258"),
    PhoneCountry("Angola", "+244")
)

/**
 * Gera um mapeamento dinâmico entre o texto original (dígitos puros)
 * e o texto transformado (com máscaras), respeitando duplicidades de números.
 */
fun createDynamicOffsetMapping(raw: String, formatted: String): OffsetMapping {
    // If either side is empty, no tables are built and every offset maps to 0, the only one an
    // empty side has; passing them through would point past it when the field holds non-digits.
    if (raw.isEmpty() || formatted.isEmpty()) {
        return object : OffsetMapping {
            override fun originalToTransformed(offset: Int) = 0
            override fun transformedToOriginal(offset: Int) = 0
        }
    }
    // Each table has one more slot than its string, so the cursor after the last character (offset
    // equal to length) has an entry.
    val originalToTransformed = IntArray(raw.length + 1)
    val transformedToOriginal = IntArray(formatted.length + 1)

    // The forward pass walks the formatted text once and matches raw characters in order. A
    // formatted character counts as the next raw one only when it equals it; mask symbols, and
    // digits other than the awaited one, are skipped.
    var rawPtr = 0
    // Raw position 0 maps to 0 even when the formatted text opens with a mask symbol, so the
    // cursor at the start stays before that symbol.
    originalToTransformed[0] = 0
    for (tPtr in formatted.indices) {
        if (rawPtr < raw.length && formatted[tPtr] == raw[rawPtr]) {
            rawPtr++
            // Procura a ocorrência futura do próximo dígito para ser consistente
            var nextTPtr = tPtr + 1
            // This scan finds the same index the outer loop will match next, because both look for
            // the first later character equal to raw[rawPtr]. That keeps the two passes consistent
            // when digits repeat.
            while (nextTPtr < formatted.length && (rawPtr >= raw.length || formatted[nextTPtr] != raw[rawPtr])) {
                nextTPtr++
            }
            // The cursor after the rawPtr-th raw character maps to the index of the next matched
            // character, so it jumps past any mask symbols in between, and after the last raw
            // character it maps to the end. Example: raw "123456" and formatted "123.456".
            // Matching '3' at index 2 makes rawPtr 3, the scan skips '.' and finds '4' at index 4,
            // so originalToTransformed[3] is 4.
            originalToTransformed[rawPtr] = if (rawPtr == raw.length) formatted.length else nextTPtr
        }
    }

    // Mapeamento inverso
    for (tPtr in 0..formatted.length) {
        // For each transformed cursor position, the same greedy match is re-run over the prefix
        // before it, and the number of raw characters matched is the raw position. Example: with
        // "123.456", positions 3 and 4 both count 3 matches, so the cursor on either side of '.'
        // maps to raw 3. The cost is quadratic in the formatted length.
        var count = 0
        for (k in 0 until tPtr) {
            // The count check stops indexing raw once every raw character has been matched.
            if (count < raw.length && formatted[k] == raw[count]) {
                count++
            }
        }
        transformedToOriginal[tPtr] = count
    }

    // Both lookups clamp the incoming offset to the table bounds and clamp the result to the other
    // string's length, so an offset out of range lands at the nearest end instead of throwing.
    return object : OffsetMapping {
        override fun originalToTransformed(offset: Int): Int {
            val safe = offset.coerceIn(0, raw.length)
            return originalToTransformed[safe].coerceIn(0, formatted.length)
        }

        override fun transformedToOriginal(offset: Int): Int {
            val safe = offset.coerceIn(0, formatted.length)
            return transformedToOriginal[safe].coerceIn(0, raw.length)
        }
    }
}

/**
 * A general field in the shared style. When placeholder, leadingIcon or errorMessage is null, its
 * slot is passed as null, so no empty slot is drawn. errorMessage is shown as supporting text
 * whether or not isError is set, and the modifier always gets fillMaxWidth appended.
 */
@Composable
fun CompraTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    leadingIcon: ImageVector? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    isError: Boolean = false,
    errorMessage: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    singleLine: Boolean = true,
    readOnly: Boolean = false,
    enabled: Boolean = true,
    visualTransformation: androidx.compose.ui.text.input.VisualTransformation = androidx.compose.ui.text.input.VisualTransformation.None
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        readOnly = readOnly,
        label = { Text(label, color = AppColors.textSecondary) },
        placeholder = placeholder?.let { { Text(it, color = AppColors.textTertiary) } },
        leadingIcon = leadingIcon?.let {
            { Icon(imageVector = it, contentDescription = null, tint = AppColors.primaryBlue) }
        },
        trailingIcon = trailingIcon,
        isError = isError,
        supportingText = errorMessage?.let {
            { Text(text = it, color = AppColors.accentRose, fontSize = 12.sp) }
        },
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = AppColors.textPrimary,
            unfocusedTextColor = AppColors.textPrimary,
            focusedBorderColor = AppColors.primaryBlue,
            unfocusedBorderColor = AppColors.borderMedium,
            errorBorderColor = AppColors.accentRose,
            focusedLabelColor = AppColors.primaryBlue,
            unfocusedLabelColor = AppColors.textSecondary
        )
    )
}

/**
 * Shows up to 11 raw digits and leaves the mask to CpfVisualTransformation. Pasted masked text
 * such as "123.456.789-09" comes back to the caller as "12345678909". The check icon and green
 * borders appear only while BrazilianUtils.isValidCpf accepts the current digits, and this field
 * never enters an error state.
 */
@Composable
fun CompraCpfField(
    value: String, // Raw digits: "12345678909"
    onValueChange: (String) -> Unit, // Sends back raw digits
    modifier: Modifier = Modifier,
    label: String = "CPF",
    enabled: Boolean = true
) {
    // Filtering here as well as in onValueChange means a caller value holding mask characters or
    // extra digits is still shown as at most 11 digits.
    val cleanValue = value.filter { it.isDigit() }.take(11)
    val isValid = BrazilianUtils.isValidCpf(cleanValue)

    OutlinedTextField(
        value = cleanValue, // Passamos os dígitos brutos diretamente; a máscara fica na transformação visual
        onValueChange = { newVal ->
            val clean = newVal.filter { it.isDigit() }.take(11)
            onValueChange(clean)
        },
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text(label, color = AppColors.textSecondary) },
        placeholder = { Text("000.000.000-00", color = AppColors.textTertiary) },
        trailingIcon = {
            if (isValid) {
                Icon(Icons.Default.CheckCircle, contentDescription = "CPF Válido", tint = AppColors.accentEmerald)
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        visualTransformation = CpfVisualTransformation(),
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        // Bordas destacam sucesso com verde no campo nativo do M3
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = AppColors.textPrimary,
            unfocusedTextColor = AppColors.textPrimary,
            focusedBorderColor = if (isValid) AppColors.accentEmerald else AppColors.primaryBlue,
            unfocusedBorderColor = if (isValid) AppColors.accentEmerald else AppColors.borderMedium,
            focusedLabelColor = if (isValid) AppColors.accentEmerald else AppColors.primaryBlue
        )
    )
}

/**
 * Switches between CPF (11 digits) and CNPJ (14 digits) on isCompany, with the matching validator,
 * label, placeholder and mask. Changing isCompany leaves the caller's value as it is. A 14-digit
 * value is only cut to 11 for display, until the next edit sends back the shortened digits.
 */
@Composable
fun CompraDocumentField(
    value: String, // Raw digits
    onValueChange: (String) -> Unit, // Sends back raw digits
    isCompany: Boolean,
    modifier: Modifier = Modifier
) {
    val maxLength = if (isCompany) 14 else 11
    val cleanValue = value.filter { it.isDigit() }.take(maxLength)
    // Completeness gates all feedback: the icon, the error state and the green borders appear only
    // at full length, so a partly typed number is never marked wrong.
    val isComplete = cleanValue.length == maxLength
    // isValid is computed at every length but is only read together with isComplete.
    val isValid = if (isCompany) BrazilianUtils.isValidCnpj(cleanValue) else BrazilianUtils.isValidCpf(cleanValue)
    val label = if (isCompany) "CNPJ" else "CPF"
    val transformation: VisualTransformation = if (isCompany) CnpjVisualTransformation() else CpfVisualTransformation()

    OutlinedTextField(
        value = cleanValue,
        onValueChange = { newVal ->
            val digits = newVal.filter { it.isDigit() }.take(maxLength)
            onValueChange(digits)
        },
        modifier = modifier.fillMaxWidth(),
        label = { Text(label, color = AppColors.textSecondary) },
        placeholder = {
            Text(
                if (isCompany) "00.000.000/0000-00" else "000.000.000-00",
                color = AppColors.textTertiary
            )
        },
        trailingIcon = {
            if (isComplete) {
                // Once complete, the same check icon is shown in both cases; only its tint and
                // content description tell valid from invalid.
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = if (isValid) "$label válido" else "$label inválido",
                    tint = if (isValid) AppColors.accentEmerald else AppColors.accentRose
                )
            }
        },
        isError = isComplete && !isValid, // Mostra vermelho APENAS se completo e esteja errado!
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        visualTransformation = transformation,
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = if (isComplete && isValid) AppColors.accentEmerald else AppColors.primaryBlue,
            unfocusedBorderColor = if (isComplete && isValid) AppColors.accentEmerald else AppColors.borderMedium
        )
    )
}

/**
 * Treats the code +55 as Brazil, allowing up to 11 digits drawn with PhoneVisualTransformation;
 * any other code allows up to 15 digits shown unmasked. The dial code is owned by the caller. When
 * onCountryCodeChange is null, the leading slot is a plain phone icon and no picker is offered.
 */
@Composable
fun CompraPhoneField(
    value: String, // Raw digits
    onValueChange: (String) -> Unit, // Sends back raw digits
    modifier: Modifier = Modifier,
    label: String = "Telefone / WhatsApp",
    countryCode: String = "+55",
    onCountryCodeChange: ((String) -> Unit)? = null
) {
    // Only the exact string "+55" counts as Brazil.
    val isBrazil = countryCode == "+55"
    // Switching to +55 from another code cuts a longer stored number to 11 digits for display
    // only; the caller's value changes on the next edit.
    val cleanValue = value.filter { it.isDigit() }.take(if (isBrazil) 11 else 15)
    
    // Open state of the dial-code menu. It is kept across recompositions with remember, so it does
    // not survive a configuration change.
    var expanded by remember { mutableStateOf(false) }
    
    OutlinedTextField(
        value = cleanValue,
        onValueChange = { newVal ->
            var clean = newVal.filter { it.isDigit() }
            // Remove o DDI 55 colado junto ao número brasileiro
            if (isBrazil && clean.startsWith("55") && clean.length > 11 && clean.length > cleanValue.length + 1) {
                // The leading 55 is dropped only when more than 11 digits remain and they came in
                // at once, so a number whose area code is 55 is kept whole, even when one more
                // digit is typed on a full field. Example: pasting "+55 11 91234-5678"
                // filters to "5511912345678", which becomes "11912345678". This runs before the
                // length cap, which would otherwise cut off the last two digits.
                clean = clean.drop(2)
            }
            clean = clean.take(if (isBrazil) 11 else 15)
            onValueChange(clean)
        },
        modifier = modifier.fillMaxWidth(),
        label = { Text(label, color = AppColors.textSecondary) },
        placeholder = {
            Text(
                if (isBrazil) "(00) 00000-0000" else "Número de telefone",
                color = AppColors.textTertiary
            )
        },
        leadingIcon = {
            if (onCountryCodeChange == null) {
                Icon(Icons.Default.Phone, contentDescription = null, tint = AppColors.primaryBlue)
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The Box anchors the DropdownMenu to the dial-code button, so the menu opens
                    // at the button.
                    Box {
                        TextButton(onClick = { expanded = true }) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                                Text(countryCode, color = AppColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                                Icon(imageVector = Icons.Default.Phone, contentDescription = null, tint = AppColors.textSecondary, modifier = Modifier.size(12.dp))
                            }
                        }
                        DropdownMenu(
                            expanded = expanded,
                            onDismissRequest = { expanded = false }
                        ) {
                            // Picking a country reports only its dial code and closes the menu.
                            // Estados Unidos and Canadá share +1, so the caller receives the same
                            // value for both.
                            phoneCountries.forEach { country ->
                                DropdownMenuItem(
                                    text = {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Text(text = country.name, color = AppColors.textPrimary, fontSize = 14.sp, modifier = Modifier.width(140.dp))
                                            Text(text = country.dialCode, color = AppColors.textSecondary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                        }
                                    },
                                    onClick = {
                                        onCountryCodeChange(country.dialCode)
                                        expanded = false
                                    }
                                )
                            }
                        }
                    }
                    Icon(Icons.Default.Phone, contentDescription = null, tint = AppColors.primaryBlue)
                }
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        visualTransformation = if (isBrazil) PhoneVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = AppColors.textPrimary,
            unfocusedTextColor = AppColors.textPrimary,
            focusedBorderColor = AppColors.primaryBlue,
            unfocusedBorderColor = AppColors.borderMedium
        )
    )
}

/**
 * Keeps at most 8 raw digits and leaves the mask to CepVisualTransformation. This field runs no
 * validity check and shows no icon.
 */
@Composable
fun CompraCepField(
    value: String, // Raw digits: "12345678"
    onValueChange: (String) -> Unit, // Sends back raw digits
    modifier: Modifier = Modifier,
    label: String = "CEP"
) {
    val cleanValue = value.filter { it.isDigit() }.take(8)
    
    OutlinedTextField(
        value = cleanValue,
        onValueChange = { newVal ->
            val clean = newVal.filter { it.isDigit() }.take(8)
            onValueChange(clean)
        },
        modifier = modifier.fillMaxWidth(),
        label = { Text(label, color = AppColors.textSecondary) },
        placeholder = { Text("00000-000", color = AppColors.textTertiary) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        visualTransformation = CepVisualTransformation(),
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = AppColors.textPrimary,
            unfocusedTextColor = AppColors.textPrimary,
            focusedBorderColor = AppColors.primaryBlue,
            unfocusedBorderColor = AppColors.borderMedium
        )
    )
}

@Composable
fun CompraPasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "Senha",
    modifier: Modifier = Modifier,
    placeholder: String? = null
) {
    // The visibility flag is local and starts hidden each time the field enters composition.
    // Toggling it swaps between plain text and PasswordVisualTransformation. The value is passed
    // through unfiltered, unlike the digit fields.
    var isPasswordVisible by remember { mutableStateOf(false) }
    
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label, color = AppColors.textSecondary) },
        placeholder = placeholder?.let { { Text(it, color = AppColors.textTertiary) } },
        leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null, tint = AppColors.primaryBlue) },
        trailingIcon = {
            IconButton(onClick = { isPasswordVisible = !isPasswordVisible }) {
                Icon(
                    imageVector = if (isPasswordVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                    contentDescription = if (isPasswordVisible) "Ocultar senha" else "Mostrar senha",
                    tint = AppColors.textSecondary
                )
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        visualTransformation = if (isPasswordVisible) androidx.compose.ui.text.input.VisualTransformation.None else androidx.compose.ui.text.input.PasswordVisualTransformation(),
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = AppColors.textPrimary,
            unfocusedTextColor = AppColors.textPrimary,
            focusedBorderColor = AppColors.primaryBlue,
            unfocusedBorderColor = AppColors.borderMedium
        )
    )
}
